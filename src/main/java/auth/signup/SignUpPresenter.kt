/*
 * Drives the sign-up entry screen. It holds the typed login, enables Continue only while it is
 * non-empty, and on Continue asks the API how that login must proceed. The returned flow, together
 * with whether the login is a phone, picks the next step: the password screen, phone or email code
 * entry, or a phone validation whose result goes to RegistrationDelegate or SignUpNavigator. Every
 * request is tracked with addSubscription, and its errors reach the view through handleAuthError
 * or handleSignUpError.
 */
package auth.signup

import superapp.bridge.superappApi
import app.auth.password.PasswordData
import app.auth.ui.BaseAuthPresenter
import app.auth2.AuthLifecycleHandler
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import app.auth3.AnalyticsParams
import app.auth3.AuthFlowType
import app.tracking.AuthEvents
import auth.ValidateAccountResponse
import auth.VerificationInfo
import auth.data.ValidationScreenData
import io.reactivex.rxjava3.core.Observable
import api.ApiException2 as ApiException
import app.auth.VkErrorMapper as ErrorMapper
import oauth.OAuthService

class SignUpPresenter(private val validationSid: String? = null) : BaseAuthPresenter<SignUpView>(),
    SignUpContract {
    /**
     * Built once from the base presenter's context and routers; the delegate below reuses it.
     */
    private val navigator = SignUpNavigator(appContext, signUpModel, signUpRouter)

    /**
     * A getter, so each access wraps whatever signUpData() returns at that moment in a new
     * SignUpState.
     */
    private val signUpState get() = SignUpState(signUpData())

    private val registrationDelegate = RegistrationDelegate(navigator)

    /**
     * Stored untrimmed; only onContinueClicked trims it.
     */
    private var login = ""

    override fun attachView(view: SignUpView) {
        super.attachView(view)
        // updateButtons runs after the config so the button state matches the login already held.
        view.applyConfig(authConfig.viewConfig)
        updateButtons()
    }

    override fun onContinueClicked() {
        AuthEvents.reportAuthStart()
        // Shadows the field with a trimmed copy; a login of "  " becomes empty here and shows the
        // empty-login error even though Continue was enabled.
        val login = login.trim()
        if (login.isEmpty()) {
            view?.showEmptyLoginError()
            return
        }
        // A signed-in user's phone check (a session other than the sign-up's): the typed phone gets its code in it
        if (validationSid != null && validationSid != signUpData().sessionToken) {
            // The result only reaches a screen when authRouter is an
            // app.phone.verification.AuthRouter; otherwise the response is dropped.
            addSubscription(createSignUpRequest(login, validationSid).subscribe({ info ->
                (authRouter as? app.phone.verification.AuthRouter)?.openConfirmation(app.phone.verification.VerificationOutcome.MaskedOutcome(
                    info.sid, true, false, info, app.auth.PhoneFormatter.format(appContext, login)))
            }, ::handleAuthError))
            return
        }
        // Without a separate sid, the typed login is first checked; onLoginChecked picks the next
        // screen from the reply.
        val subscription = superappApi.auth
            .getLoginInfo(login)
            .applyBase()
            .subscribe(
                { n -> onLoginChecked(login, n) },
                { e -> handleSignUpError(e) }
            )
        addSubscription(subscription)
    }

    override fun getScreenType(): AuthLifecycleHandler.ScreenType = AuthLifecycleHandler.ScreenType.LOGIN

    override fun onSkipClicked() {
        AuthEvents.reportSkipClicked()
        AnalyticsParams.setFlowType(AuthFlowType.AUTH_WITHOUT_PASSWORD)
        signUpState.setPasswordless(true)
        // Passwordless is set before registration starts, so the delegate sees the flag.
        registrationDelegate.startWithoutPhone()
    }

    override fun clearLogin() {
        // Clears only the view's field; the presenter's login changes when setLogin is called.
        view?.setLogin("")
    }

    fun getLogin(): String = login

    override fun openService(service: OAuthService) {
        il.IdentityState.oAuthLauncher().authenticate(service, appContext, null)
    }

    override fun setLogin(value: String) {
        // Any change re-runs updateButtons, which also hides shown errors.
        this.login = value
        updateButtons()
    }

    /**
     * Used for NEED_REGISTRATION: validates the phone, then hands the result to registration.
     */
    private fun startPasswordlessAuth(login: String, sid: String) {
        addSubscription(createSignUpRequest(login, sid).subscribe(
            { r ->
                onPasswordlessAuthResult(login, r)
            },
            { e ->
                handleAuthError(e)
            }
        ))
    }

    /**
     * Used for NEED_VALIDATION: sends a code, then routes to phone confirmation.
     */
    private fun sendPhoneCode(login: String, sid: String) {
        AuthEvents.reportAvailableAuthWithoutPassword()
        addSubscription(createSignUpRequest(login, sid)
            .subscribe(
                { r -> onPhoneCodeSent(login, r) },
                { e ->
                    handleAuthError(e)
                }
            ))
    }

    /**
     * Phone logins branch on all four flows; email logins open the password screen for any flow
     * that needs a password, the email code screen for one that needs only validation, and show a
     * login error otherwise.
     */
    private fun onLoginChecked(login: String, n: ValidateAccountResponse) {
        if (n.isPhone) {
            AuthEvents.reportInputPhone()
            // A missing sid becomes an empty string, and every branch below receives that.
            val sid = n.sid.orEmpty()
            when (n.flow) {
                ValidateAccountResponse.Flow.NEED_PASSWORD -> {
                    AuthEvents.reportAvailableAuthWithoutPassword()
                    authRouter.openPasswordScreen(PasswordData(login, true, sid, true))
                }
                ValidateAccountResponse.Flow.NEED_REGISTRATION -> startPasswordlessAuth(login, sid)
                ValidateAccountResponse.Flow.NEED_VALIDATION -> sendPhoneCode(login, sid)
                ValidateAccountResponse.Flow.NEED_PASSWORD_AND_VALIDATION -> {
                    // Same screen as NEED_PASSWORD, but without the passwordless report and with
                    // the last flag false.
                    authRouter.openPasswordScreen(PasswordData(login, true, sid, false))
                }
                else -> {

                }
            }
        } else {
            AuthEvents.reportInputEmail()
            when (n.flow) {
                ValidateAccountResponse.Flow.NEED_VALIDATION -> signUpRouter.openPhoneConfirm(
                    ValidationScreenData.EmailValidationData(login, login, n.sid.orEmpty())
                )
                ValidateAccountResponse.Flow.NEED_PASSWORD,
                ValidateAccountResponse.Flow.NEED_PASSWORD_AND_VALIDATION -> {
                    authRouter.openPasswordScreen(PasswordData(login, false, n.sid.orEmpty(), false))
                }
                else -> {
                    view?.showLoginError()
                }
            }
        }
    }

    /**
     * The phone argument receives whatever login was typed; both trailing flags are fixed to false
     * for all callers.
     */
    private fun createSignUpRequest(phone: String, sid: String): Observable<VerificationInfo> {
        return superappApi.auth.validatePhone(
            sid,
            phone,
            false,
            false
        ).applyBase()
    }

    private fun handleAuthError(e: Throwable) {
        // Code 1000 shows the phone validation error; every other error falls through to the
        // sign-up handler.
        if (e is ApiException && e.code == 1000) {
            view?.showPhoneValidationError()
        } else {
            handleSignUpError(e)
        }
    }

    private fun handleSignUpError(e: Throwable) {
        // Code 104 shows the login error; anything else is mapped through ErrorMapper into a
        // common error.
        if(e is ApiException && e.code == 104) {
            view?.showLoginError()
        } else {
            val error = ErrorMapper.toVkError(appContext, e)
            view?.showCommonError(error)
        }
    }

    private fun updateButtons() {
        // Errors are hidden on every call, so editing the login clears any error on screen.
        view?.hideErrors()
        if (login.isEmpty()) {
            view?.disableContinue()
        } else {
            view?.enableContinue()
        }
    }

    private fun onPasswordlessAuthResult(phone: String, result: VerificationInfo) {
        // Flow type and passwordless flag are set before registration starts, with a null first
        // argument.
        AnalyticsParams.setFlowType(AuthFlowType.AUTH_WITHOUT_PASSWORD)
        signUpState.setPasswordless(true)
        registrationDelegate.startRegistration(null, phone, result)
    }

    private fun onPhoneCodeSent(phone: String, result: VerificationInfo) {
        // Marks the auth method as by phone before routing, with resend allowed.
        signUpState.updateAuthMetaInfo(AuthPhoneResult(authMethod = AuthMethod.BY_PHONE))
        navigator.routeToPhoneConfirm(phone, result, true)
    }
}
