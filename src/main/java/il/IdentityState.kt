/*
 * Keeps one OAuthLauncher for the whole process. It is built lazily on the first oAuthLauncher
 * call, from the app context and the auth activity class that AuthLibBridge returns.
 */
package il

import authlib.AuthLibBridge
import oauth.OAuthLauncher

/**
 * The kit's one OAuthLauncher, made on first use for the host's auth activity; the host handles no
 * service itself, so every provider flow runs in that activity.
 */
object IdentityState {

    private val launcher: OAuthLauncher by lazy {
        OAuthLauncher(AuthLibBridge.getAppContext(), AuthLibBridge.authActivityClass(), emptyList())
    }

    fun oAuthLauncher(): OAuthLauncher = launcher
}
