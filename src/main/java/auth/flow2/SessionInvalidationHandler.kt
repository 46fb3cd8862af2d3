package auth.flow2

import android.content.Context
import android.content.Intent
import app.auth2.AccountManager
import auth.ui.AuthWebViewFragment
import app.core.SessionListener
import app.ext.startActivitySafely
import com.vk.superapp.browser.ui.VkBrowserActivity
import nu.BanInfo
import org.json.JSONObject
import superapp.bridge.AuthBlockReason
import superapp.bridge.ServiceLocator

/**
 * Logs the user out when the API reports a deactivated or banned account, optionally clears the stored
 * account and shows the ban page, and then runs [onIllegalCredentialsAction].
 */
open class SessionInvalidationHandler(
    private val context: Context,
    private val showBanBrowser: Boolean = false,
    private val clearAccountOnLogout: Boolean = false,
    private val onIllegalCredentialsAction: () -> Unit = {},
) : SessionListener {

    // Synchronized so that concurrent API callbacks do not log out or clear the account twice.
    @Synchronized
    override fun onUserDeactivated(requestId: String?) {
        // If user has called auth.logout method - nothing to do cause logout is initiated
        if (logoutMethods.contains(requestId)) return
        if (isExcludedMethod(requestId)) return

        val accessToken = getAccessToken()

        // Nothing to invalidate without an access token
        if (accessToken.isNullOrBlank()) return

        // Logout comes before clearing the account and before the callback, so the action runs
        // after the session has ended.
        ServiceLocator.vkConnectAuthBridge().logout(AuthBlockReason.USER_DEACTIVATED)
        if (clearAccountOnLogout) {
            AccountManager.clearAccount(context, accessToken)
        }
        onIllegalCredentialsAction()
    }

    // The same lock as onUserDeactivated serialises the two handlers.
    @Synchronized
    override fun onUserBanned(requestId: String?, banData: JSONObject?) {
        val nonNullData = banData
        // If user has called auth.logout method - nothing to do cause logout is initiated
        if (logoutMethods.contains(requestId)) return
        if (isExcludedMethod(requestId)) return

        val accessToken = getAccessToken()

        // Nothing to invalidate without an access token
        if (accessToken.isNullOrBlank()) return

        // Without ban data the session counts as expired rather than banned, and no ban page is
        // shown.
        ServiceLocator.vkConnectAuthBridge().logout(
            if (nonNullData != null) AuthBlockReason.USER_BANNED else AuthBlockReason.AT_EXPIRED
        )

        if (showBanBrowser && nonNullData != null) {
            val banInfo = BanInfo.fromJson(nonNullData)
            // SINGLE_TOP keeps repeated ban callbacks from stacking copies of the page.
            val intent = VkBrowserActivity.createIntent(
                context,
                AuthWebViewFragment::class.java,
                AuthWebViewFragment.createBanBundle(banInfo)
            ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivitySafely(intent)
        }

        onIllegalCredentialsAction()
    }

    /** Returns the access token of the current auth, if any. */
    protected fun getAccessToken(): String? =
        ServiceLocator.vkConnectAuthBridge().getAuth().accessToken

    /** Lets subclasses skip the invalidation for specific requests. */
    protected open fun isExcludedMethod(requestId: String?) = false

    companion object {
        private val logoutMethods = arrayOf("auth.logout")
    }
}
