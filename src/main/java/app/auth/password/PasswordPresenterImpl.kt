/*
 * Drives the password step: it keeps the typed password, enables the next button when it is
 * non-blank, and sends a login-and-password auth request on next. With a phone in PasswordData it
 * can instead validate the phone and route to a confirmation screen, and it dispatches the
 * forgot-password action. A null PasswordData sends the view back as soon as it is attached.
 */
package app.auth.password

import app.auth.VkErrorMapper
import app.auth.ui.AuthPasswordPresenter
import app.auth2.Action
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import app.auth2.AuthStats.Source
import app.auth2.AuthView as AuthModel
import app.tracking.AuthEvents
import auth.VerificationInfo
import auth.signup.SignUpNavigator
import app.auth.request.AuthRequest

class PasswordPresenterImpl(private val passwordData: PasswordData?) :
    AuthPasswordPresenter<PasswordView>(), PasswordPresenter {

    var password: String = ""
        private set
    private val signUpNavigator = SignUpNavigator(context, signUpModel(), signUpRouter())

    override val source = Source.UNKNOWN

    override fun attachView(view: PasswordView) {
        super.attachView(view)
        if (passwordData != null) {
            view.showLoginTitle(passwordData.login)
        } else {
            view.goBack()
        }
        if (passwordData?.showVerifyByPhone == true) {
            view.showVerifyByPhone()
        }
        updateButtons()
    }

    override fun isPasswordValid() = password.isNotBlank()

    override fun onPasswordChanged(value: String) {
        password = value
        updateButtons()
    }

    override fun onNextClick() {
        // Without PasswordData the request goes out with an empty login; the stored auth result is
        // copied with its method set to BY_LOGIN.
        val login = passwordData?.login ?: ""
        sendAuthRequest(
            AuthRequest.create(login, password, null, false),
            PasswordAuthResultHandler(),
            identityState().authPhoneResult.copy(authMethod = AuthMethod.BY_LOGIN)
        )
    }

    override fun onVerifyByPhoneClick() {
        if (passwordData == null) return
        AuthEvents.reportSelectAuthByPhone()
        val login = passwordData.login
        val publicLogin = if (passwordData.usePublicLogin) login else null
        addSubscription(
            authModel.validatePhone(
                passwordData.phone, publicLogin, false,
                authModel.termsAcceptance == AuthModel.TermsAcceptance.ACCEPTED
            )
                .requestAuth()
                .subscribe({ onPhoneValidated(it) }, { onPhoneValidationError(it) })
        )
    }

    private fun onPhoneValidated(info: VerificationInfo) {
        // Only reached from onVerifyByPhoneClick, which returns early on null, so the assertion
        // holds and smart-casts passwordData for the lines below.
        passwordData!!

        identityState().setAuthPhoneResult(AuthPhoneResult(authMethod = AuthMethod.BY_PHONE))

        // Public-login accounts confirm by phone, others confirm the login, both with the
        // verification info just received.
        if (passwordData.usePublicLogin) {
            signUpNavigator.routeToPhoneConfirm(passwordData.login, info, false)
        } else {
            signUpNavigator.routeToLoginConfirm(passwordData.login, info)
        }
    }

    override fun onForgotPasswordClick() {
        actionRouter.dispatch(Action.ForgotPassword(passwordData?.login, identityState().authSource))
    }

    override fun onPasswordStep() {
        view?.showPasswordError()
    }

    private fun updateButtons() {
        view?.hidePasswordError()
        // setNextEnabled in the fragment negates its argument, so passing isBlank enables next
        // exactly when the password has non-blank text.
        view?.setNextEnabled(password.isBlank())
    }

    private fun onPhoneValidationError(it: Throwable) {
        view?.showError(VkErrorMapper.toVkError(context, it).text)
    }
}
