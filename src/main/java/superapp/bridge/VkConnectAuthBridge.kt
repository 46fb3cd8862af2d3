package superapp.bridge

import androidx.fragment.app.FragmentActivity
import app.webapp.AuthData

/**
 * Auth hooks giving the superapp the current token, user id and logout.
 */
interface VkConnectAuthBridge {

    interface AuthConfig {
        val isEnabled: Boolean
        val host: String
    }

    val authConfig: AuthConfig

    // True when the default auth data carries a non-empty access token.
    fun hasAuthToken(): Boolean = !getAuth().accessToken.isNullOrEmpty()
    fun showConnectDialog(activity: FragmentActivity, token: String?, request: AuthRequest?)
    fun logout(reason: AuthBlockReason)
    fun getAccessToken(): String?
    fun getAuth(request: AuthRequest? = AuthRequest.Empty): AuthData
    fun getUserId(): String?

    /** The URL of the signed-in user's photo; null when there is none. */
    fun getAvatar(): String?
}
