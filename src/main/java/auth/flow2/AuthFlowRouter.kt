/*
 * Routes sign-up and login steps to fragment screens on top of BaseAuthFlowRouter. Most step
 * methods first send an AuthEvents event built from the current tracking elements, then call a
 * protected open show* method. That method builds a ScreenConfig through the matching create*
 * method and passes it to the base router's showScreen. A subclass can swap a fragment by
 * overriding create*, or replace the display step by overriding show*. The ban, auth-result,
 * restore and support steps pass through handle* hooks to the base router's own versions of those
 * callbacks. Direct fragment display and closing are not handled here.
 */
package auth.flow2

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.auth.ValidationStateResolver
import app.auth.login.BaseExistingProfileFragment
import app.auth.login.ExistingAccountFragment
import app.auth.login.ExistingAccountNoPasswordFragment
import app.auth.ui.ScreenTransitionHandler
import app.auth2.Action
import app.auth2.AuthLib
import app.auth2.AuthPhoneResult
import app.auth2.AuthFlowRouter as JpAuthFlowRouter
import app.auth2.SupportReason
import app.phoneverification.PhoneVerificationFragment
import app.tracking.AuthEvents
import app.tracking.TrackingSource
import app.tracking.toTrackingItems
import auth.AppCredentialsParcel
import auth.ProfileInfo
import auth.data.ExistingProfileScreenData
import auth.data.LibverifyScreenData
import auth.data.ValidationScreenData
import auth.registration.RegistrationEmailVerifyFragment
import authflow.ValidatePhoneData
import com.vk.auth.DefaultAuthActivity
import stats.AuthParam
import stats.AuthSupportType
import km.ValidateFragment
import nu.BanInfo
import signup.BirthDate
import phone.ui.UnavailableAccountDialog
import phoneverify.PhoneVerifyFragment
import signup.PasswordSignUpFragment
import superapp.bridge.ServiceLocator
import ui.countries.Country
import uk.BirthdayFragment
import vk.NameFragment
import naming.RequiredNameType
import app.auth.password.PasswordData
import app.auth.password.PasswordFragment
import auth.method.ChooseMethodFragment
import xk.PhoneFragment
import xk.PhoneRequests

/**
 * Auth flow router that reports a tracking event for each step and then opens the matching screen
 * through the base router.
 */
open class AuthFlowRouter(
    activity: FragmentActivity,
    fragmentManager: FragmentManager,
    containerId: Int
) : BaseAuthFlowRouter(activity, fragmentManager, containerId), JpAuthFlowRouter {

    /**
     * Returns false for every force and sid value; because the method is open, a subclass can
     * answer otherwise.
     */
    override fun canOpenScreen(force: Boolean, sid: String): Boolean = false

    /**
     * Sends the registration email-verify event, then shows RegistrationEmailVerifyFragment under
     * the VALIDATE tag through createSignUpValidateScreen.
     */
    final override fun openPhoneConfirm(signUpValidationData: ValidationScreenData) {
        AuthEvents.showRegistrationEmailVerify(collectTrackingElements())
        showSignUpValidateScreen(signUpValidationData)
    }

    /**
     * This router does not push arbitrary fragments; the call only shows a long "Not supported"
     * toast, and requestCode and backstack are ignored.
     */
    override fun showFragment(fragment: Fragment, requestCode: Int, backstack: Boolean) {
        Toast.makeText(activity, "Not supported", Toast.LENGTH_LONG).show()
    }

    /**
     * Closing the flow is likewise not done here; only the toast is shown.
     */
    override fun close() {
        Toast.makeText(activity, "Not supported", Toast.LENGTH_LONG).show()
    }

    /**
     * Unlike the other steps, the event is sent after the screen attempt, and only if showScreen
     * returned true. When it returns false, the user sees a toast and nothing is tracked.
     */
    final override fun openUserInfo(data: LibverifyScreenData.SignUpData) {
        if (showLibVerifyScreen(data)) {
            AuthEvents.showRegistrationPhoneVerifyLibAdd(collectTrackingElements())
        } else {
            Toast.makeText(activity, "LibVerify validation is not supported", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Only the phone reaches the dialog. The dialog's transition handler is built with
     * HAVE_ACCOUNT_SUPPORT and true, and no tracking event is sent.
     */
    override fun onProfileChosen(authProfileInfo: ProfileInfo, phone: String, restrictedSubject: String) {
        UnavailableAccountDialog(
            phone,
            ScreenTransitionHandler(AuthSupportType.HAVE_ACCOUNT_SUPPORT, true)
        ).showUnavailableDialog(activity)
    }

    /**
     * Sign-up data (a libverify check session), when present and the host gave a libverify
     * controller, takes precedence over validationData.
     */
    final override fun onPhoneValidation(validatePhoneData: ValidatePhoneData) {
        val signUpData = validatePhoneData.signUpData
        // For example, if signUpData is set but no controller provider exists, the else branch
        // runs and screenData goes to the enter-code screen. Even on the first branch,
        // openUserInfo may still end in a toast if its screen is not shown.
        if (signUpData != null && authlib.AuthLibBridge.libverifyControllerProvider != null) {
            openUserInfo(signUpData)
        } else {
            openEnterCode(validatePhoneData.screenData)
        }
    }

    final override fun onPhoneEntered(phone: String?) {
        // No event is tracked. The phone, which may be null, goes straight into ValidateFragment's
        // arguments.
        showValidateScreen(phone)
    }

    final override fun onUserBanned(banInfo: BanInfo) {
        // Tracking runs before showBanInfo, so its elements come from whatever currentFragment
        // returns before any new screen is requested.
        AuthEvents.showBannedAccount(collectTrackingElements())
        showBanInfo(banInfo)
    }

    final override fun onAuthResult(status: String?, profileInfo: AppCredentialsParcel?) {
        // Every result, whatever its status or credentials, is tracked as the passport-restore
        // screen before the base handling runs.
        AuthEvents.showPassportRestore(collectTrackingElements())
        handleAuthResult(status, profileInfo)
    }

    final override fun onScopeChanged(type: BirthDate?, isOptional: Boolean) {
        with(AuthEvents) {
            val elements = collectTrackingElements()
            // isOptional picks the "Add" variant of the birthday event, and the same flag is
            // passed on to BirthdayFragment's arguments.
            if (isOptional) showRegistrationBdayAdd(elements) else showRegistrationBday(elements)
        }
        showBirthdayScreen(type, isOptional)
    }

    final override fun openAuthSheet(requiredNameType: RequiredNameType, addToBackStack: Boolean, screenMode: Boolean) {
        with(AuthEvents) {
            val elements = collectTrackingElements()
            // The name event is chosen by screenMode, not by addToBackStack; all three values
            // still reach NameFragment.
            if (screenMode) showRegistrationNameAdd(elements) else showRegistrationName(elements)
        }
        showNameScreen(requiredNameType, addToBackStack, screenMode)
    }

    final override fun openEnterCode(signUpValidationData: ValidationScreenData) {
        AuthEvents.showRegistrationPhoneVerifyAdd(collectTrackingElements())
        // Reached directly and also as onPhoneValidation's fallback. The screen shown is
        // PhoneVerificationFragment, whose state comes from the validation response.
        showSignUpCodeScreen(signUpValidationData)
    }

    final override fun onSupportRequired(supportReason: SupportReason) {
        AuthEvents.showSupport()
        // External reasons leave the in-app flow: the support bridge opens
        // SupportReason.supportLink() and handleSupportReason is skipped. The support event is
        // sent without elements in both branches.
        if (supportReason.isExternal) {
            ServiceLocator.supportBridge().openSupport(activity, SupportReason.supportLink())
        } else {
            handleSupportReason(supportReason)
        }
    }

    final override fun openExistingProfile(data: ExistingProfileScreenData) {
        // askPassword decides both the event here and the fragment class in
        // createExistingProfileScreen, so the two checks must stay in step.
        if (data.askPassword) {
            AuthEvents.showExistingProfile(collectTrackingElements())
        } else {
            AuthEvents.showExistingProfileNoPassword(collectTrackingElements())
        }
        showExistingProfileScreen(data)
    }

    final override fun openEnterPassword(screenMode: Boolean) {
        with(AuthEvents) {
            val elements = collectTrackingElements()
            if (screenMode) showRegistrationPasswordAdd(elements) else showRegistrationPassword(elements)
        }
        showPasswordScreen(screenMode)
    }

    final override fun openEnterPhone(phone: String?, country: Country?, sid: String?, libverifyInfo: AuthPhoneResult?) {
        // The libverify event is chosen only when the result carries data. A non-null
        // libverifyInfo with null data is tracked as plain phone input.
        if (libverifyInfo?.data != null) {
            AuthEvents.showLibverifyPhoneInput()
        } else {
            AuthEvents.showPhoneInput()
        }
        showPhoneScreen(phone, country, sid, libverifyInfo)
    }

    final override fun onRestoreReason(restoreReason: Action) {
        // Sends the restore event, then defers to the base router through handleRestoreReason.
        AuthEvents.showRestoreAccount(collectTrackingElements())
        handleRestoreReason(restoreReason)
    }

    // Tracking elements come from the current screen, falling back to the host activity.
    protected fun collectTrackingElements(): ArrayList<AuthParam> {
        // A current fragment that is not a TrackingSource, or that yields null, makes the lookup
        // fall back to a DefaultAuthActivity host. If neither source gives items, a new empty list
        // is returned, so callers never receive null.
        val source = (currentFragment() as? TrackingSource)?.trackingElements()
            ?: (activity as? DefaultAuthActivity)?.trackingElements()
        return source.toTrackingItems() ?: ArrayList()
    }

    override fun openPasswordScreen(data: PasswordData) {
        AuthEvents.showAuthPassword()
        // This is the login password screen (PasswordFragment, tag PASSWORD), separate from the
        // sign-up password screen built by createPasswordScreen. Its event carries no elements.
        showScreen(ScreenConfig(PasswordFragment(), "PASSWORD", PasswordFragment.newArguments(data)))
    }

    override fun openStartScreen(clearBackStack: Boolean) {
        // The start screen is never added to the back stack; only clearBackStack is taken from the
        // caller.
        showScreen(ScreenConfig(ChooseMethodFragment(), "START", clearBackStack = clearBackStack, addToBackStack = false))
    }

    override fun openLogin(clearBackStack: Boolean) {
        // Builds the phone screen with every argument null and copies clearBackStack onto the
        // config. Unlike openEnterPhone, it sends no event.
        showScreen(createPhoneScreen(null, null, null, null).also { it.clearBackStack = clearBackStack })
    }

    override fun openSignUp() {
        // The stored sign-up data is reset before the phone step, so a new registration starts
        // from a cleared holder. Calling openEnterPhone() with no arguments relies on the default
        // values declared by the overridden interface method.
        AuthLib.signUpDataHolder.reset()
        openEnterPhone()
    }

    protected open fun showValidateScreen(phone: String?) {
        showScreen(createValidateScreen(phone))
    }

    protected open fun showSignUpValidateScreen(signUpValidationData: ValidationScreenData) {
        showScreen(createSignUpValidateScreen(signUpValidationData))
    }

    protected open fun showBirthdayScreen(type: BirthDate?, isOptional: Boolean) {
        showScreen(createBirthdayScreen(type, isOptional))
    }

    protected open fun showNameScreen(requiredNameType: RequiredNameType, addToBackStack: Boolean, screenMode: Boolean) {
        showScreen(createNameScreen(requiredNameType, addToBackStack, screenMode))
    }

    protected open fun showPasswordScreen(screenMode: Boolean) {
        showScreen(createPasswordScreen(screenMode))
    }

    protected open fun showPhoneScreen(phone: String?, country: Country?, sid: String?, libverifyInfo: AuthPhoneResult?) {
        showScreen(createPhoneScreen(phone, country, sid, libverifyInfo))
    }

    protected open fun showExistingProfileScreen(data: ExistingProfileScreenData) {
        showScreen(createExistingProfileScreen(data))
    }

    /**
     * Passes through showScreen's Boolean, which openUserInfo uses to choose between tracking and
     * the toast.
     */
    protected open fun showLibVerifyScreen(data: LibverifyScreenData.SignUpData): Boolean =
        showScreen(createLibVerifyScreen(data))

    protected open fun showSignUpCodeScreen(signUpValidationData: ValidationScreenData) {
        showScreen(createSignUpCodeScreen(signUpValidationData))
    }

    /**
     * These hooks call super explicitly. A plain onUserBanned call here would re-enter this
     * class's tracking override and loop, and the same holds for the other three hooks.
     */
    protected open fun showBanInfo(banInfo: BanInfo) = super.onUserBanned(banInfo)

    protected open fun handleAuthResult(status: String?, profileInfo: AppCredentialsParcel?) =
        super.onAuthResult(status, profileInfo)

    protected open fun handleRestoreReason(restoreReason: Action) = super.onRestoreReason(restoreReason)

    protected open fun handleSupportReason(supportReason: SupportReason) = super.onSupportRequired(supportReason)

    /**
     * Four screens share the VALIDATE tag: ValidateFragment, RegistrationEmailVerifyFragment,
     * PhoneVerifyFragment and PhoneVerificationFragment.
     */
    protected open fun createValidateScreen(phone: String?): ScreenConfig =
        ScreenConfig(ValidateFragment(), "VALIDATE", ValidateFragment.newArgs(phone))

    /**
     * The sid is read from the same data object and passed as a separate argument to newArgs.
     */
    protected open fun createSignUpValidateScreen(signUpValidationData: ValidationScreenData): ScreenConfig = ScreenConfig(
        RegistrationEmailVerifyFragment(),
        "VALIDATE",
        RegistrationEmailVerifyFragment.newArgs(signUpValidationData, signUpValidationData.sid)
    )

    protected open fun createBirthdayScreen(type: BirthDate?, isOptional: Boolean): ScreenConfig = ScreenConfig(
        BirthdayFragment(),
        "ENTER_BIRTHDAY",
        BirthdayFragment.newArgs(type, isOptional)
    )

    protected open fun createNameScreen(requiredNameType: RequiredNameType, addToBackStack: Boolean, screenMode: Boolean): ScreenConfig {
        // All three flags are packed into the arguments, so NameFragment reads back addToBackStack
        // and screenMode itself.
        val args: Bundle = NameFragment.newArgs(requiredNameType, addToBackStack, screenMode)
        return ScreenConfig(NameFragment(), "ENTER_NAME", args)
    }

    protected open fun createPasswordScreen(screenMode: Boolean): ScreenConfig = ScreenConfig(
        PasswordSignUpFragment(),
        "ENTER_PASSWORD",
        PasswordSignUpFragment.newArgs(screenMode)
    )

    protected open fun createPhoneScreen(
        phone: String?,
        country: Country?,
        sid: String?,
        libverifyInfo: AuthPhoneResult?
    ): ScreenConfig {
        // The phone, country and sid are wrapped into one PhoneRequest, and that request is the
        // only input to PhoneFragment.newArgs.
        val request = PhoneRequests.PhoneRequest(phone, country, sid)
        return ScreenConfig(PhoneFragment(), "ENTER_PHONE", PhoneFragment.newArgs(request))
    }

    protected open fun createExistingProfileScreen(data: ExistingProfileScreenData): ScreenConfig {
        // Both fragment variants receive the same arguments and the EXISTING_PROFILE tag; only the
        // class depends on askPassword.
        val args = BaseExistingProfileFragment.createArgs(data)
        return if (data.askPassword) {
            ScreenConfig(ExistingAccountFragment(), "EXISTING_PROFILE", args)
        } else {
            ScreenConfig(ExistingAccountNoPasswordFragment(), "EXISTING_PROFILE", args)
        }
    }

    /**
     * Unlike the other factories, these arguments are built with the activity as well as the data.
     */
    protected open fun createLibVerifyScreen(data: LibverifyScreenData.SignUpData): ScreenConfig = ScreenConfig(
        PhoneVerifyFragment(),
        "VALIDATE",
        PhoneVerifyFragment.newArgs(activity, data)
    )

    /**
     * The fragment's initial state is resolved from signUpValidationData.response by
     * ValidationStateResolver, and the sid is passed beside the data.
     */
    protected open fun createSignUpCodeScreen(signUpValidationData: ValidationScreenData): ScreenConfig = ScreenConfig(
        PhoneVerificationFragment(),
        "VALIDATE",
        PhoneVerificationFragment.newArgsWithState(
            signUpValidationData,
            signUpValidationData.sid,
            ValidationStateResolver.resolveState(signUpValidationData.response)
        )
    )

    companion object
}
