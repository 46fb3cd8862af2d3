/*
 * Adds login-lifecycle callbacks to AuthListener, all with empty defaults, so implementers
 * override only those they need.
 */
package app.auth2

import oauth.OAuthService
import superapp.bridge.AuthBlockReason

interface AuthListener2 : AuthListener {

    fun onLoginStarted() {}

    fun onServiceSelected(service: OAuthService) {}

    fun onLoginFinished() {}

    fun onLoggedOut(logoutReason: AuthBlockReason) {}

    fun onCancelled() {}
}
