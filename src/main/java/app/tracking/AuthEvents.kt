/*
 * Forwards authentication and registration funnel reports to RegistrationFunnelTracker through the
 * CatalogBanner alias, one small public method per screen, transition, navigation or event.
 * Methods take one of three paths. Event reports call trackEvent directly on the calling thread.
 * launchScreen posts a trackScreen call to the UI thread without any check. runGated posts a block
 * to the UI thread and runs it only while the tracker says it is enabled. Each method's path is
 * fixed, so two methods that report the same screen can behave differently. startAuth and
 * startProceedAs reset the tracker and clear TrackingManager before they report their first
 * screen.
 */
package app.tracking

import app.util.MainThread
import java.util.ArrayList
import stats.AuthEvent
import stats.AuthParam
import stats.AuthSupportType
import stats.AuthSupportType.*

private typealias CatalogBanner = RegistrationFunnelTracker

/**
 * Holds no fields of its own; each method only forwards to the tracker, MainThread or
 * TrackingManager.
 */
object AuthEvents {

    /**
     * Builds a single-value parameter: the key and value fill the first and last positions and the
     * two middle arguments are empty strings. Only the two country reports use it.
     */
    private fun createParam(key: AuthParam.ParamKey, value: String) =
        AuthParam(key, "", "", value)

    /**
     * Reports a screen on the UI thread and makes no enabled check of its own. The tracker takes
     * the previous screen before the items, so launchScreen(BANNED_ACCOUNT, params) ends up as
     * trackScreen(BANNED_ACCOUNT, null, params, false). Only showAuthStartLoading passes
     * runInDraft as true.
     */
    private fun launchScreen(
        screen: AuthSupportType,
        items: ArrayList<AuthParam>? = null,
        previousScreenToNavigate: AuthSupportType? = null,
        runInDraft: Boolean = false
    ) = MainThread.runOnUiThread { CatalogBanner.trackScreen(screen, previousScreenToNavigate, items, runInDraft) }

    // Runs the block on the UI thread, and only while tracking is enabled.
    private fun runGated(block: () -> Unit) {
        MainThread.runOnUiThread {
            // When the block is a launchScreen call, the enabled check happens here in the outer
            // UI-thread block, and launchScreen then hands the screen report to runOnUiThread a
            // second time.
            if (CatalogBanner.isEnabled()) block()
        }
    }

    /**
     * Event reports like this one call the tracker on the calling thread, with no UI-thread hop
     * and no enabled check in this object.
     */
    fun reportInputPhone() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.INPUT_PHONE)
    }

    /**
     * A gated wrapper around the ungated launchScreen: the screen is reported only if the tracker
     * is enabled when the outer block runs.
     */
    fun showVerificationEnterNumber() = runGated {
        launchScreen(VERIFICATION_ENTER_NUMBER)
    }

    fun reportIncorrectPassword() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.INCORRECT_PASSWORD)
    }

    /**
     * Not gated, so it is reported whenever called, on the UI thread.
     */
    fun showVerificationPhoneVerify() = launchScreen(VERIFICATION_PHONE_VERIFY)

    fun reportVkMailLoginError() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.ERROR_VK_MAIL_LOGIN)
    }

    fun reportRegistrationEmailNotFound() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.REGISTRATION_EMAIL_NOT_FOUND)
    }

    fun reportVkMailCreateError() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.ERROR_VK_MAIL_CREATED)
    }

    fun reportRegistrationStart() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.REGISTRATION_START)
    }

    fun reportVkMailCreated() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.VK_MAIL_CREATED)
    }

    fun reportResendSmsCodeFailed() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.RESEND_SMS_CODE_FAILED)
    }

    fun reportVkMailSelected() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.VK_MAIL_SELECTED)
    }

    fun reportResendSmsCode() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.RESEND_SMS_CODE)
    }

    fun reportNoUserAccountTap() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.NO_USER_ACCOUNT_TAP)
    }

    /**
     * Calls trackScreen directly rather than through launchScreen. It passes no previous screen
     * and one item: the CAPTCHA element paired with the click flag, converted by toTrackingItems.
     */
    fun reportCaptchaCheck(isClicked: Boolean) = runGated {
        CatalogBanner.trackScreen(
            CAPTCHA, null,
            listOf(
                TrackingElementName.CAPTCHA to BooleanStringLambda(isClicked)
            ).toTrackingItems()
        )
    }

    fun reportOpenAccount() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.OPEN_ACCOUNT)
    }

    /**
     * Transitions pass the screen being interacted with and null as the second argument.
     */
    fun reportConsentScreenInteraction() = runGated {
        CatalogBanner.trackTransition(CONSENT_SCREEN, null)
    }

    fun reportPartialExpandSuccess() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.PARTIAL_EXPAND_SUCCESS)
    }

    fun reportPartialExpandEnterPasswordInteraction() = runGated {
        CatalogBanner.trackTransition(PARTIAL_EXPAND_ENTER_PASSWORD, null)
    }

    /**
     * Reports the same screen as showLkPasswordFlow, but through a direct two-argument trackScreen
     * call instead of launchScreen.
     */
    fun showPartialSilentExpandPassword() = runGated {
        CatalogBanner.trackScreen(PARTIAL_SILENT_EXPAND_PASSWORD, null)
    }

    fun reportPartialSilentExpandPasswordInteraction() = runGated {
        CatalogBanner.trackTransition(PARTIAL_SILENT_EXPAND_PASSWORD, null)
    }

    /**
     * Sends no params; showRegistrationEmailPasswordAdd reports this same screen with the caller's
     * params.
     */
    fun showRegistrationEmailPassword() = runGated {
        CatalogBanner.trackScreen(REGISTRATION_EMAIL_PASSWORD, null)
    }

    fun reportRegistrationEmailPasswordInteraction() = runGated {
        CatalogBanner.trackTransition(REGISTRATION_EMAIL_PASSWORD, null)
    }

    /**
     * Gated and sent with no params. showLkPasswordWithList reports LK_PASSWORD with params and
     * without the gate.
     */
    fun showLkPassword() = runGated {
        CatalogBanner.trackScreen(LK_PASSWORD, null)
    }

    fun reportLkPasswordInteraction() = runGated {
        CatalogBanner.trackTransition(LK_PASSWORD, null)
    }

    /**
     * Sends one parameter under SELECT_COUNTRY_NAME holding countryId, passed through unchanged.
     * An empty id is sent as an empty value.
     */
    fun reportOtherCountryCodeProceed(countryId: String) {
        CatalogBanner.trackEvent(
            AuthEvent.AuthEventType.PROCEED_OTHER_COUNTRY_CODE,
            arrayListOf(
                createParam(AuthParam.ParamKey.SELECT_COUNTRY_NAME, countryId)
            )
        )
    }

    /**
     * The only transition here with a second argument set, pointing from VERIFICATION_BUSY_NUMBER
     * to NOWHERE_DIALOG.
     */
    fun reportVerificationBusyNumberNowhere() = runGated {
        CatalogBanner.trackTransition(VERIFICATION_BUSY_NUMBER, NOWHERE_DIALOG)
    }

    fun showAuthPassword() = launchScreen(AUTH_PASSWORD)

    /**
     * Runs on the calling thread with no gate. A null screenName, which is the default, goes to
     * the tracker as is, together with a null second argument and SCREEN_LOADING_FAILED.
     */
    fun showScreenLoadingFailed(screenName: AuthSupportType? = null) {
        CatalogBanner.trackScreenError(
            screenName,
            null,
            AuthEvent.AuthEventType.SCREEN_LOADING_FAILED
        )
    }

    /**
     * The one screen reported with runInDraft set to true. The two positional nulls are the items
     * and the previous screen.
     */
    fun showAuthStartLoading() = launchScreen(AUTH_START_LOADING, null, null, true)

    /**
     * params may be null; it is forwarded unchanged as the screen's items.
     */
    fun showBannedAccount(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(BANNED_ACCOUNT, params)
    }

    fun reportSelectAuthByPassword() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.SELECT_AUTH_BY_PASSWORD)
    }

    fun showRegistrationBday(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(REGISTRATION_BDAY, params)
    }

    fun reportSelectAuthByPhone() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.SELECT_AUTH_BY_PHONE)
    }

    fun showRegistrationBdayAdd(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(REGISTRATION_BDAY_ADD, params)
    }

    fun reportSelectCountry() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.SELECT_COUNTRY)
    }

    fun showCaptchaScreen() = runGated {
        launchScreen(CAPTCHA)
    }

    fun reportSelectCountryDone(countryId: String) {
        CatalogBanner.trackEvent(
            AuthEvent.AuthEventType.SELECT_COUNTRY_DONE,
            arrayListOf(createParam(AuthParam.ParamKey.SELECT_COUNTRY_NAME, countryId))
        )
    }

    fun showConsentScreen() = runGated {
        launchScreen(CONSENT_SCREEN)
    }

    fun reportSendSmsCodeFailed() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.SEND_SMS_CODE_FAILED)
    }

    fun showContactingSupport() = runGated {
        launchScreen(CONTACTING_SUPPORT)
    }

    fun reportSexDetected() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.SEX_DETECTED)
    }

    fun showVkMailCreate() = launchScreen(VK_MAIL_CREATE)

    fun reportJalsaVelInfoObtainError() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.SILENT_AUTH_INFO_OBTAIN_ERROR)
    }

    fun showRegistrationExistentAccount(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(REGISTRATION_EXISTENT_ACCOUNT, params)
    }

    fun reportSmsCodeDetected() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.SMS_CODE_DETECTED)
    }

    fun showRegistrationExistentAccountNoPassword(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(REGISTRATION_EXISTENT_ACCOUNT_NO_PASSWORD, params)
    }

    /**
     * Order matters here. The tracker is reset and TrackingManager is cleared synchronously on the
     * calling thread, and only then is the START screen handed to the UI thread. The START report
     * itself is not gated.
     */
    fun startAuth() {
        CatalogBanner.reset()
        TrackingManager.clear()
        launchScreen(START)
    }

    /**
     * Navigation reports pass null as the first and last arguments and name only the target, here
     * FAST_SILENT_AUTH_DOWNLOAD.
     */
    fun reportFastJalsaVelDownload() = runGated {
        CatalogBanner.trackNavigation(null, FAST_SILENT_AUTH_DOWNLOAD, null)
    }

    /**
     * Follows the same reset-then-report sequence as startAuth, with START_PROCEED_AS as the first
     * screen.
     */
    fun startProceedAs() {
        CatalogBanner.reset()
        TrackingManager.clear()
        launchScreen(START_PROCEED_AS)
    }

    fun reportFastJalsaVelError() = runGated {
        CatalogBanner.trackNavigation(null, FAST_SILENT_AUTH_ERROR, null)
    }

    fun reportSuccess2fa() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.SUCCESS_2FA)
    }

    fun reportFastJalsaVelSuccess() = runGated {
        CatalogBanner.trackNavigation(null, FAST_SILENT_AUTH_SUCCESS, null)
    }

    fun reportUnifiedAccountAllServices() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.UNIFIED_ACCOUNT_ALL_SERVICES)
    }

    fun showFastJalsaVelExistingAccount() = launchScreen(FAST_SILENT_AUTH_EXISTING_ACCOUNT)

    fun showVkcAccountLinkPassword() = launchScreen(VKC_ACCOUNT_LINK_PASSWORD)

    // FAST_SILENT_AUTH_EXISTING_ACCOUNT is reported both as a screen by
    // showFastJalsaVelExistingAccount and as a navigation target here. Only this navigation
    // report is gated by runGated.
    fun reportFastJalsaVelExistingAccount() = runGated {
        CatalogBanner.trackNavigation(null, FAST_SILENT_AUTH_EXISTING_ACCOUNT, null)
    }

    fun reportErrorNumberLinked() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.ERROR_NUMBER_LINKED)
    }

    fun reportAccessTokenProvided() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.ACCESS_TOKEN_PROVIDED)
    }

    fun showHaveAccountCredentials() = runGated {
        launchScreen(HAVE_ACCOUNT_CREDENTIALS)
    }

    fun reportChooseAnotherWay() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.CHOOSE_ANOTHER_WAY)
    }

    fun showVkidUserConfirmation() = launchScreen(VKID_USER_CONFIRMATION)

    /**
     * A generic entry for any event type that has no parameters, run on the calling thread like
     * the named event reports.
     */
    fun reportEvent(event: AuthEvent.AuthEventType) {
        CatalogBanner.trackEvent(event)
    }

    fun showJalsaVelMigration() = launchScreen(SILENT_AUTH_MIGRATION)

    fun reportAuthStart() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.AUTH_START)
    }

    fun showRegistrationName(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(REGISTRATION_NAME, params)
    }

    fun reportAvailableAuthWithoutPassword() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.AVAILABLE_AUTH_WITHOUT_PASSWORD)
    }

    fun showRegistrationNameAdd(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(REGISTRATION_NAME_ADD, params)
    }

    fun reportCodeCall() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.CODE_CALL)
    }

    /**
     * Reports the NOWHERE screen with the given params, under the gate.
     */
    fun showNameAddition(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(NOWHERE, params)
    }

    fun reportCodeSend() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.CODE_SEND)
    }

    fun showOauthRegistrationPhone() = launchScreen(OAUTH_REGISTRATION_PHONE)

    fun reportCommonServerError() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.COMMON_SERVER_ERROR)
    }

    fun showPartialExpandEnterPassword() = launchScreen(PARTIAL_EXPAND_ENTER_PASSWORD)

    fun reportEmailRegAllowed() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.EMAIL_REG_ALLOWED)
    }

    /**
     * Reports PARTIAL_SILENT_EXPAND_PASSWORD, not LK_PASSWORD, through launchScreen under the
     * gate.
     */
    fun showLkPasswordFlow() = runGated {
        launchScreen(PARTIAL_SILENT_EXPAND_PASSWORD)
    }

    fun reportEmailRegDenied() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.EMAIL_REG_DENIED)
    }

    fun showPassportRestore(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(PASSPORT_RESTORE, params)
    }

    fun reportExistingPhoneNumber() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.EXISTING_PHONE_NUMBER)
    }

    fun showRegistrationPassword(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(REGISTRATION_PASSWORD, params)
    }

    fun reportOneTapStartButtonClick() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.ONE_TAP_START_BUTTON_CLICK)
    }

    fun showRegistrationPasswordAdd(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(REGISTRATION_PASSWORD_ADD, params)
    }

    fun reportOneTapStartButtonShow() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.ONE_TAP_START_BUTTON_SHOW)
    }

    fun showPhone2faVerify() = runGated {
        launchScreen(PHONE_2FA_VERIFY)
    }

    fun reportOneTapUserButtonShow() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.ONE_TAP_USER_BUTTON_SHOW)
    }

    fun showPhone2faVerifyLib() = runGated {
        launchScreen(PHONE_2FA_VERIFY_LIB)
    }

    fun reportOneTapUserButtonClick() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.ONE_TAP_USER_BUTTON_CLICK)
    }

    fun showRegistrationPhone() = launchScreen(REGISTRATION_PHONE)

    fun reportOneTapEmptyButtonShow() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.ONE_TAP_EMPTY_BUTTON_SHOW)
    }

    /**
     * Reports REGISTRATION_EMAIL_PASSWORD with params, the same screen that
     * showRegistrationEmailPassword reports without them.
     */
    fun showRegistrationEmailPasswordAdd(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(REGISTRATION_EMAIL_PASSWORD, params)
    }

    fun reportOneTapEmptyButtonClick() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.ONE_TAP_EMPTY_BUTTON_CLICK)
    }

    /**
     * Has the same effect as showRegistrationEmailVerify below: same screen, same params, same
     * gate.
     */
    fun showRegistrationEmailVerifyAdd(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(REGISTRATION_EMAIL_VERIFY, params)
    }

    fun reportIncorrectName() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.INCORRECT_NAME)
    }

    fun showRegistrationPhoneVerifyAdd(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(REGISTRATION_PHONE_VERIFY, params)
    }

    /**
     * Unlike the other event reports, forwards params supplied by the caller, which may be null.
     */
    fun reportIncorrectPhoneNumber(params: ArrayList<AuthParam>?) {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.INCORRECT_PHONE_NUMBER, params)
    }

    fun showRegistrationPhoneVerifyLibAdd(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(REGISTRATION_PHONE_VERIFY_LIB, params)
    }

    fun reportIncorrectSmsCode() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.INCORRECT_SMS_CODE)
    }

    /**
     * Ungated, unlike showLkPassword, and carries the caller's params.
     */
    fun showLkPasswordWithList(params: ArrayList<AuthParam>?) = launchScreen(LK_PASSWORD, params)

    fun reportInputCodeInteraction() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.INPUT_CODE_INTERACTION)
    }

    /**
     * Reports RESTORE_ACCOUNT, the same screen and gate as showRestoreAccount.
     */
    fun showRegistrationNowhere(params: ArrayList<AuthParam>?) = runGated {
        launchScreen(RESTORE_ACCOUNT, params)
    }

    fun reportInputEmail() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.INPUT_EMAIL)
    }

    fun startWithPhone() = launchScreen(START_WITH_PHONE)

    fun reportInputNumberInteraction() {
        CatalogBanner.trackEvent(AuthEvent.AuthEventType.INPUT_NUMBER_INTERACTION)
    }

    fun showVerificationBusyNumber() = runGated {
        launchScreen(VERIFICATION_BUSY_NUMBER)
    }

    // The auth flow router's names for the screens above.
    fun showRegistrationEmailVerify(params: ArrayList<AuthParam>?) = runGated { launchScreen(REGISTRATION_EMAIL_VERIFY, params) }

    /**
     * A pure delegate, so it inherits the gate and UI-thread path of showContactingSupport.
     */
    fun showSupport() = showContactingSupport()

    fun showExistingProfile(params: ArrayList<AuthParam>?) = showRegistrationExistentAccount(params)

    fun showExistingProfileNoPassword(params: ArrayList<AuthParam>?) = showRegistrationExistentAccountNoPassword(params)

    /**
     * Reports SILENT_AUTH_PROVIDED_PHONE, a screen no other method here reports.
     */
    fun showLibverifyPhoneInput() = runGated { launchScreen(SILENT_AUTH_PROVIDED_PHONE) }

    /**
     * Inherits showRegistrationPhone's behaviour: no gate, reported on the UI thread.
     */
    fun showPhoneInput() = showRegistrationPhone()

    fun showRestoreAccount(params: ArrayList<AuthParam>?) = runGated { launchScreen(RESTORE_ACCOUNT, params) }

    /**
     * Event aliases like this one run on the calling thread, just as the methods they call do.
     */
    fun trackSignUpClick() = reportRegistrationStart()

    fun reportSkipClicked() = reportChooseAnotherWay()
}
