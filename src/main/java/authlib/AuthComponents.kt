/*
 * Short accessors over AuthLibBridge, read through on each access. As a result, model falls back
 * to the kit's own model, and appContext throws before init.
 */
package authlib

import android.content.Context
import app.auth2.AuthView

/**
 * The auth model and application context that AuthLibBridge holds, as the phone validation takes
 * them.
 */
object AuthComponents {
    val model: AuthView
        get() = AuthLibBridge.getAuthModel()

    val appContext: Context
        get() = AuthLibBridge.getAppContext()
}
