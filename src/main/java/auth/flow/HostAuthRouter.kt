/*
 * Routes phone-verification outcomes by starting activities instead of swapping fragments. Web
 * pages go through VkBrowserActivity with an AuthWebViewFragment and its bundle. The other steps
 * start the auth activity with an extra that names the screen or carries the outcome. Each call
 * starts a new activity from the given one.
 */
package auth.flow

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.phone.verification.AuthRouter
import app.phone.verification.BanRouterInfo
import app.phone.verification.PassportRouterInfo
import app.phone.verification.UsersRouterInfo
import app.phone.verification.VerificationOutcome
import auth.data.EmailRequiredData
import auth.flow2.ScreenToOpen
import auth.ui.AuthWebViewFragment
import authlib.AuthLibBridge
import com.vk.auth.DefaultAuthActivity
import com.vk.superapp.browser.ui.VkBrowserActivity
import oauth.OAuthInfo

/**
 * The router of an auth error met on a host's screen (no auth activity): the ban and passport pages open in the
 * kit's browser screen, the code step and the phone entry in the auth activity.
 */
internal class HostAuthRouter(private val activity: FragmentActivity) : AuthRouter {

    /**
     * Wraps the fragment class and its arguments into the browser activity's intent and starts it.
     */
    private fun openPage(fragment: Class<out Fragment>, args: Bundle) =
        activity.startActivity(VkBrowserActivity.createIntent(activity, fragment, args))

    /**
     * prepare receives a bare intent for the auth activity class and returns it with the extras
     * that activity reads.
     */
    private fun openAuth(prepare: (Intent) -> Intent) =
        activity.startActivity(prepare(Intent(activity, AuthLibBridge.authActivityClass())))

    override fun openBanScreen(banInfo: BanRouterInfo) =
        openPage(AuthWebViewFragment::class.java, AuthWebViewFragment.createBanBundle(banInfo.banInfo))

    /**
     * No URL is passed, only the credentials, the same as the passport step of BaseAuthFlowRouter.
     */
    override fun openPassport(info: PassportRouterInfo) =
        openPage(AuthWebViewFragment::class.java, AuthWebViewFragment.createAuthBundle(null, info.credentials, true))

    /** The code step of the checked phone, in the auth activity. */
    override fun openConfirmation(outcome: VerificationOutcome) = openAuth { DefaultAuthActivity.putConfirmation(it, outcome) }

    /** As in the auth activity's router, these go to the phone entry. */
    override fun openRegistration(data: EmailRequiredData) = openAuth { DefaultAuthActivity.putScreenToOpen(it, ScreenToOpen.Secondary) }

    override fun openUsersList(users: UsersRouterInfo) = openAuth { DefaultAuthActivity.putScreenToOpen(it, ScreenToOpen.Secondary) }

    override fun openSecurityCheck(info: OAuthInfo) = openAuth { DefaultAuthActivity.putScreenToOpen(it, ScreenToOpen.Secondary) }
}
