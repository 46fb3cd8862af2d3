/*
 * Turns auth-flow events into screens. Each callback builds a ScreenConfig through an overridable
 * create method and hands it to showScreen, which shows a dialog fragment or replaces the
 * container's fragment. A subclass can change a step by overriding its factory or skip it by
 * returning null. Phone-verification router calls are mapped onto the same callbacks, while errors
 * and progress are left to the screens.
 */
package auth.flow2

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.auth.password.PasswordData
import app.auth.password.PasswordFragment
import app.auth2.AccountManager
import app.auth2.Action
import app.auth2.AuthFlowRouter
import app.auth2.SupportReason
import auth.AppCredentialsParcel
import auth.data.ValidationScreenData
import auth.ui.AuthWebViewFragment
import app.superapp.browser.SupportWebFragment
import nu.BanInfo

/**
 * Base of the auth flow routers: shows each step's screen in the container of the host activity
 * (a DialogFragment as a dialog).
 */
abstract class BaseAuthFlowRouter(
    val activity: FragmentActivity,
    val fragmentManager: FragmentManager,
    protected val containerId: Int
) : AuthFlowRouter, app.phone.verification.AuthRouter {

    /**
     * One screen of the flow: its fragment, tag and arguments, and how it goes on the back stack.
     */
    class ScreenConfig(
        var fragment: Fragment,
        val tag: String,
        var args: Bundle? = null,
        var addToBackStack: Boolean = true,
        var clearBackStack: Boolean = false
    )

    /**
     * True when the screen was shown; a null screen is not.
     */
    protected open fun showScreen(screen: ScreenConfig?): Boolean {
        /**
         * A null config lets a subclass skip a step by returning null from its create method. The
         * caller then gets false.
         */
        if (screen == null) return false
        if (screen.clearBackStack) {
            // Pops every back stack entry, including the first, before the new screen goes in.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        val fragment = screen.fragment
        /**
         * Arguments are set only when given, so a fragment keeps any arguments it already holds
         * when args is null.
         */
        screen.args?.let { fragment.arguments = it }
        if (fragment is DialogFragment) {
            // A dialog fragment is shown on its own and never enters the container or the back
            // stack, whatever addToBackStack says.
            fragment.show(fragmentManager, screen.tag)
            return true
        }
        val transaction = fragmentManager.beginTransaction().replace(containerId, fragment, screen.tag)
        // Only over a screen: Back on the first one ends the activity.
        if (screen.addToBackStack && currentFragment() != null) transaction.addToBackStack(screen.tag)
        /**
         * Allowing state loss lets a step open even after the activity saved its state, at the
         * cost of the transaction being lost if the activity is then recreated.
         */
        transaction.commitAllowingStateLoss()
        return true
    }

    /**
     * Returns the fragment now in the container, or null before the first screen.
     */
    protected fun currentFragment(): Fragment? = fragmentManager.findFragmentById(containerId)

    /**
     * True when [fragment] is one of [manager]'s, so the caller may pop it.
     */
    protected fun removeFragment(manager: FragmentManager, fragment: Fragment): Boolean =
        manager.fragments.contains(fragment)

    /**
     * Opens the passport page for the answer.
     */
    override fun onAuthResult(status: String?, profileInfo: AppCredentialsParcel?) {
        // status is passed on as the passport page's URL.
        showScreen(createPassportStep(status, profileInfo))
    }

    override fun onUserBanned(banInfo: BanInfo) {
        showScreen(createBannedStep(banInfo))
    }

    override fun onRestoreReason(restoreReason: Action) {
        showScreen(createRestoreStep(restoreReason))
    }

    override fun onSupportRequired(supportReason: SupportReason) {
        showScreen(createSupportStep(supportReason))
    }

    override fun openPasswordScreen(data: PasswordData) {
        showScreen(createPasswordStep(data))
    }

    /**
     * The code sent to the email is entered on the code screen.
     */
    override fun openVerifyWithPassword(data: ValidationScreenData.EmailValidationData) {
        openEnterCode(data)
    }

    /**
     * The screens show their own errors.
     */
    override fun onAuthError(error: AuthError) {}

    /**
     * The screens show their own progress.
     */
    override fun setLoading(isLoading: Boolean) {}

    protected open fun createBannedStep(banInfo: BanInfo): ScreenConfig? = ScreenConfig(
        AuthWebViewFragment(),
        "BANNED",
        AuthWebViewFragment.createBanBundle(banInfo)
    )

    /**
     * A null url is allowed here, because openPassport passes null with only the credentials.
     */
    protected open fun createPassportStep(url: String?, creds: AppCredentialsParcel?): ScreenConfig? = ScreenConfig(
        AuthWebViewFragment(),
        "PASSPORT",
        AuthWebViewFragment.createAuthBundle(url, creds, true)
    )

    /**
     * The restore page URL is built against the current vkUiHost, read each time this step is
     * created.
     */
    protected open fun createRestoreStep(restoreReason: Action): ScreenConfig? {
        val url = restoreReason.getUri(AccountManager.vkUiHost).toString()
        return ScreenConfig(
            AuthWebViewFragment(),
            "RESTORE",
            AuthWebViewFragment.createRestoreBundle(url = url, restoreData = restoreReason.restoreData())
        )
    }

    protected open fun createSupportStep(supportReason: SupportReason): ScreenConfig? {
        // Builds the support page URL the same way as the restore one, against vkUiHost at the
        // time of the call.
        val url = supportReason.getUri(AccountManager.vkUiHost).toString()
        return ScreenConfig(
            SupportWebFragment(),
            "SUPPORT",
            SupportWebFragment.createArgs(url)
        )
    }

    /**
     * The password data travels to PasswordFragment in its arguments.
     */
    protected open fun createPasswordStep(data: PasswordData): ScreenConfig? =
        ScreenConfig(PasswordFragment(), "PASSWORD", PasswordFragment.newArguments(data))

    /**
     * Phone validation's outcome: the code step that confirms the signed-in user's phone (masked
     * when known); its code is reported, not signed in with. A check of a user with no phone (a
     * sid alone, no code sent) goes to the phone entry in that check's session.
     */
    override fun openConfirmation(outcome: app.phone.verification.VerificationOutcome) {
        // For example, a SidOutcome with a null result skips the code screen and opens the phone
        // entry with its sid. A SidOutcome with a result goes on below.
        if (outcome is app.phone.verification.VerificationOutcome.SidOutcome && outcome.result == null) return openEnterPhone(sid = outcome.sid)
        // Only a MaskedOutcome carries a mask, so any other outcome shows an empty one.
        val mask = (outcome as? app.phone.verification.VerificationOutcome.MaskedOutcome)?.phoneMask.orEmpty()
        // The validation state, derived from the outcome's result, goes into the fragment's
        // arguments together with the sid.
        val state = app.auth.ValidationStateResolver.resolveState(outcome.result)
        showScreen(ScreenConfig(app.phoneverification.PhoneVerificationFragment(), "VALIDATE",
            app.phoneverification.PhoneVerificationFragment.createPhoneArgs(null, mask, outcome.sid, false, state)))
    }

    /**
     * Phone-verification router calls reuse the flow callbacks, so a subclass that changes a
     * step's screen changes it for both interfaces.
     */
    override fun openBanScreen(banInfo: app.phone.verification.BanRouterInfo) = onUserBanned(banInfo.banInfo)

    override fun openPassport(info: app.phone.verification.PassportRouterInfo) = onAuthResult(null, info.credentials)

    override fun openRegistration(data: auth.data.EmailRequiredData) = openSignUp()

    /** The flow has no screen of its own for these two: it goes back to the phone entry. */
    override fun openUsersList(users: app.phone.verification.UsersRouterInfo) = openEnterPhone(libverifyInfo = users.authMetaInfo)

    override fun openSecurityCheck(info: oauth.OAuthInfo) = openEnterPhone(libverifyInfo = info.phoneAuthResult)
}
