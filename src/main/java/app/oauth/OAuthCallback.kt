/*
 * Contract for one provider's sign-in: onCreate starts it, and onActivityResult routes results to
 * onSuccess or onError.
 */
package app.oauth

import android.app.Activity
import android.content.Intent
import android.os.Bundle

interface OAuthCallback {
    fun onSuccess(code: String, state: String? = null)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    fun onCreate(activity: Activity, savedInstanceState: Bundle?)

    fun onError(errorMsg: String)
}
