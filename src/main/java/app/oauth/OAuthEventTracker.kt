/*
 * Logs one OAuth provider's start, success and failure. trackStart keeps what the start log
 * returns and passes it to the later logs; that value is null until then.
 */
package app.oauth

import stats.AuthSupportType
import app.tracking.AuthTracking

class OAuthEventTracker(
    private val oauthEventScreen: AuthSupportType
) {

    private var pendingScreen: AuthSupportType? = null

    fun trackFailure() {
        AuthTracking.logFailure(oauthEventScreen, pendingScreen)
    }

    fun trackSuccess() {
        AuthTracking.logSuccess(oauthEventScreen, pendingScreen)
    }

    fun trackStart() {
        pendingScreen = AuthTracking.logStart(null, oAuthService = oauthEventScreen)
    }
}
