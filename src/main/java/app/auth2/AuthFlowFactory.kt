/*
 * Builds an AuthFlow for a given Context and sid.
 */
package app.auth2

import android.content.Context

interface AuthFlowFactory {

    fun createAuthFlow(context: Context, sid: String): AuthFlow
}
