/*
 * Implements the auth bridge by reading the signed-in account from AccountManager: user id and
 * avatar come from the short profile, the token and auth data from stored keys, and logout is
 * forwarded with its reason. The config always reports enabled with a fixed host.
 */
package superapp.bridge

import androidx.fragment.app.FragmentActivity
import app.auth.silent.ValidationDialog
import app.auth2.AccountManager
import app.util.LogDispatcher
import app.webapp.AuthData

open class DefaultVkConnectAuthBridge : VkConnectAuthBridge {

    class DefaultVkConnectAuthConfig : VkConnectAuthBridge.AuthConfig {
        override val isEnabled: Boolean
            get() = true

        override val host: String
            get() = "web-view.payments.example"
    }

    override val authConfig: VkConnectAuthBridge.AuthConfig = DefaultVkConnectAuthConfig()

    /**
     * Null when no short profile is stored; otherwise the user id value rendered as text.
     */
    override fun getUserId(): String? = run {
        AccountManager.getShortProfile()?.userId?.value?.toString()
    }

    override fun getAvatar(): String? = AccountManager.getShortProfile()?.photo200

    override fun getAccessToken(): String? = run {
        AccountManager.getStorageKeys()?.accessToken
    }

    override fun logout(reason: AuthBlockReason) {
        AccountManager.logout(reason = reason)
    }

    override fun getAuth(request: AuthRequest?): AuthData = run {
        LogDispatcher.logDebug("DefaultVkConnectAuthBridge.getAuth was called.")
        val keys = AccountManager.getStorageKeys()
        // Without stored keys this returns an empty token, user id -1 and no secret, so
        // hasAuthToken then reports false.
        if (keys == null) {
            AuthData("", -1, null)
        } else {
            AuthData(keys.accessToken, keys.userId, keys.secret)
        }
    }

    override fun showConnectDialog(activity: FragmentActivity, message: String?, request: AuthRequest?) {
        ValidationDialog.ValidationDialogBuilder().show(activity.supportFragmentManager, message)
    }
}
