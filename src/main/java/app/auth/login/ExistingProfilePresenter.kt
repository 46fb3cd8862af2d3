/*
 * Holds the existing-profile screen's state: login, sid, profile info and the password flag from
 * ExistingProfileScreenData, plus the password typed so far. View events lead to a login-based
 * auth request, a Login action for password recovery, or the not-my-account route. updateState
 * keeps the continue button in step with the password.
 */
package app.auth.login

import app.auth.ui.AuthPasswordPresenter
import app.auth2.Action
import app.auth2.AuthLifecycleHandler
import app.auth2.AuthMethod
import app.auth.request.AuthRequest
import auth.data.ExistingProfileScreenData
import app.tracking.AuthEvents

open class ExistingProfilePresenter(data: ExistingProfileScreenData)
    : AuthPasswordPresenter<ExistingProfileView>() {

    private val login = data.login
    private val passwordOptional = data.askPassword
    private val authData = data.authProfileInfo
    private val sid: String? = data.sid
    private var password: String = ""

    override fun getEnterType(): AuthLifecycleHandler.EnterType {
        return AuthLifecycleHandler.EnterType.EXISTING_PROFILE
    }

    override fun onPasswordStep() {
        getView()?.showError()
    }

    override fun attachView(view: ExistingProfileView) {
        super.attachView(view)
        updateState(isInit = true)
    }

    fun onPasswordChanged(newPassword: String) {
        password = newPassword
        updateState(isInit = false)
    }

    public override fun onForgotPasswordClick() {
        getActionDispatcher().dispatch(
            Action.Login(
                login,
                sid
            )
        )
    }

    fun onContinue() {
        AuthEvents.reportOpenAccount()

        startAuth(
            AuthRequest.fromLogin(
                login,
                password,
                sid
            ),
            PasswordAuthResultHandler(),
            signUpData().metaInfo.copy(
                authMethod = AuthMethod.BY_LOGIN
            )
        )
    }

    fun onNotMyAccount() {
        AuthEvents.reportNoUserAccountTap()
        // When there is a sid, it is dropped from the login store before the other-account screen
        // opens.
        sid?.let(getLoginStore()::forget)
        getRouter().openNotMyAccount(
            authData,
            login,
            getInitArgs()
        )
    }

    // The continue button stays locked while a required password is empty.
    private fun updateState(isInit: Boolean) {
        if (isInit) {
            getView()?.showFieldError(login, password)
        }
        // Example: askPassword true and password "" give setLoading(true), disabling the button;
        // typing "a" gives false and enables it. With askPassword false the button is never
        // locked.
        getView()?.setLoading(passwordOptional && password.isEmpty())
    }
}
