/*
 * Steers the client auth activity's screens on top of the shared AuthFlowRouter. When a password
 * is needed and a widget mode is set, tryOpenWidget passes auth to the OAuth launcher and
 * registers an AuthRouterCallback, which later removes the top fragment through the companion
 * helpers. Otherwise, screens come from ScreenConfig builders: the password steps, the migration
 * error, and a phone screen reworked for the widget OAuth goal. Several overrides log tracking
 * events before showing a screen.
 */
package app.auth2

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.vk.auth.avatarpicker.AuthAvatarPickerActivity
import com.vk.auth.main.VkClientAuthActivity

import al.AuthWidgetMode

import app.superapp.browser.SupportWebFragment

import auth.flow2.AuthFlowRouter
import auth.flow2.BaseAuthFlowRouter.ScreenConfig

import auth.AppCredentialsParcel
import auth.ProfileInfo

import il.IdentityState

import stats.AuthSupportType

import app.auth.ui.ScreenTransitionHandler

import phone.ui.UnavailableAccountDialog

import oauth.OAuthService
import oauth.AuthFlowType

import oauth2.AuthSource

import auth.data.ExistingProfileScreenData

import vl.EnterPhoneFragment

import wl.MigrationUnavailableFragment

import app.auth.token.TokenData
import app.auth.token.SidTokenData
import app.auth.token.ExtendTokenPasswordFragment
import app.auth.token.AskPasswordWithUser
import app.auth.token.AskPasswordPartialToken
import app.auth.token.SilentTokenData
import app.auth.token.PasswordLoginData

import ui.countries.Country

import yl.SidPasswordFragment

import nu.BanInfo

import auth.ui.AuthWebViewFragment

import app.tracking.AuthEvents

open class VkAuthRouter(
    private val clientActivity: VkClientAuthActivity,
    fragmentManager: FragmentManager,
    containerId: Int,
    private val finishOnEmpty: Boolean
) : AuthFlowRouter(clientActivity, fragmentManager, containerId), AuthView2 {

    /**
     * Returns true only when it took over, meaning requestPassword is set and authWidgetMode is
     * not NONE; both callers then skip their own screen.
     */
    private fun tryOpenWidget(requestPassword: Boolean, sid: String?): Boolean {
        if (requestPassword && AccountManager.authWidgetMode != AuthWidgetMode.NONE) {
            val bundle = OAuthService.createStartArgBundle(AuthSource.TokenSource(sid))
            IdentityState.oAuthLauncher().authenticate(OAuthService.VK, activity, bundle)
            // Registered so the launcher's result can remove the top fragment; the callback
            // unregisters itself on its first result.
            AuthLib.addCallback(AuthRouterCallback(this))
            return true
        }
        return false
    }

    /**
     * Both password screens use the ASK_PASSWORD tag and stay off the back stack; only
     * SidTokenData gets the sid password fragment, and every other TokenData gets the extend-token
     * one.
     */
    protected open fun createAskPasswordStep(askPasswordData: TokenData): ScreenConfig = when (askPasswordData) {
        is SidTokenData -> ScreenConfig(
            SidPasswordFragment(),
            "ASK_PASSWORD",
            SidPasswordFragment.createArgs(askPasswordData),
            addToBackStack = false
        )
        else -> ScreenConfig(
            ExtendTokenPasswordFragment(),
            "ASK_PASSWORD",
            ExtendTokenPasswordFragment.createArguments(askPasswordData),
            addToBackStack = false
        )
    }

    protected open fun createUnavailableMigrationStep() = ScreenConfig(
        MigrationUnavailableFragment(),
        "UNAVAILABLE_MIGRATION"
    )

    /**
     * Only a non-null signUpIn under the widget OAuth goal swaps the base screen for a phone
     * fragment with back hidden and skip enabled, kept off the back stack; every other case keeps
     * the base screen and clears the back stack.
     */
    override fun createPhoneScreen(
        login: String?,
        country: Country?,
        phone: String?,
        signUpIn: AuthPhoneResult?
    ): ScreenConfig = super.createPhoneScreen(login, country, phone, signUpIn).also { screen ->
        if (signUpIn != null && clientActivity.oAuthRouterInfo()?.goal == AuthFlowType.WIDGET_OAUTH) {
            val phoneStep = EnterPhoneFragment.Builder()
                .setOAuthFlow(true)
                .setHideBack(true)
                .setSkipEnabled(true)
                .setLogin(login)
                .setSignUpIn(signUpIn)
                .setPhone(country, phone)
                .build()
            screen.fragment = phoneStep
            screen.addToBackStack = false
            screen.args = phoneStep.arguments
        } else {
            screen.clearBackStack = true
        }
    }

    override fun showPhoneScreen(login: String?, country: Country?, phone: String?, signUpIn: AuthPhoneResult?) {
        when {
            // An activity opened for no outside provider's flow has no OAuth data, so it finishes
            // when finishOnEmpty is set.
            finishOnEmpty && clientActivity.oAuthRouterInfo() == null -> activity.finish()
            else -> super.showPhoneScreen(login, country, phone, signUpIn)
        }
    }

    /**
     * Ignores the chosen profile and restricted subject, and always shows the unavailable-account
     * dialog for the phone.
     */
    override fun onProfileChosen(
        authProfileInfo: ProfileInfo,
        phone: String,
        restrictedSubject: String
    ) {
        val handler = ScreenTransitionHandler(AuthSupportType.HAVE_ACCOUNT_SUPPORT, true)
        UnavailableAccountDialog(phone, handler).showUnavailableDialog(activity)
    }

    fun finishFlow() {
        openEnterPhone()
    }

    /**
     * Each listed TokenData subtype logs its own show event first; other subtypes log nothing but
     * still reach the password screen.
     */
    override fun showContent(askPasswordData: TokenData) {
        when (askPasswordData) {
            is SilentTokenData -> AuthEvents.showLkPasswordFlow()
            is AskPasswordPartialToken -> AuthEvents.showPartialExpandEnterPassword()
            is PasswordLoginData -> AuthEvents.showRegistrationEmailPasswordAdd(collectTrackingElements())
            is AskPasswordWithUser -> AuthEvents.showLkPasswordWithList(collectTrackingElements())
            is SidTokenData -> AuthEvents.showVkcAccountLinkPassword()
            else -> Unit
        }
        showScreen(createAskPasswordStep(askPasswordData))
    }

    /**
     * Logs a linked-number error event and shows the migration-unavailable screen instead of
     * leaving the flow.
     */
    override fun close() {
        AuthEvents.reportErrorNumberLinked()
        showScreen(createUnavailableMigrationStep())
    }

    /**
     * Dismisses any dialog still shown by a DialogFragment in this manager; other fragments stay
     * untouched.
     */
    override fun onAuthReady() {
        fragmentManager.fragments.forEach { (it as? DialogFragment)?.dialog?.dismiss() }
    }

    override fun showExistingProfileScreen(data: ExistingProfileScreenData) {
        if (!tryOpenWidget(data.askPassword, data.sid)) {
            super.showExistingProfileScreen(data)
        }
    }

    /**
     * Starts the avatar picker activity for a result from the given fragment with request code rc.
     */
    override fun showFragment(fragment: Fragment, rc: Int, appboyLegacy: Boolean) {
        AuthAvatarPickerActivity.startForResult(fragment, rc, appboyLegacy)
    }

    /**
     * Short-circuits, so if the widget opens, the base check is never asked.
     */
    override fun canOpenScreen(verificationPhoneAvailable: Boolean, sid: String): Boolean =
        tryOpenWidget(verificationPhoneAvailable, sid) || super.canOpenScreen(verificationPhoneAvailable, sid)

    companion object {

        // Lets the auth callback reach the router's protected fragment helpers.
        @JvmStatic
        fun getTopFragment(router: VkAuthRouter): Fragment? = router.currentFragment()

        // Passes on removeFragment's result; only true lets the callback pop the stack or finish
        // the activity.
        @JvmStatic
        fun popFragmentIfNeeded(router: VkAuthRouter, manager: FragmentManager, fragment: Fragment): Boolean =
            router.removeFragment(manager, fragment)
    }
}
