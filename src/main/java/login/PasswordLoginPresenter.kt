/*
 * Holds the login and password the user types and, after each change, tells the view whether
 * either one is blank. attachView shows field errors for the current values, sends the list of
 * outside sign-in services, and turns loading off. login() starts a password auth request, and
 * onForgotPasswordClick dispatches a forgot-password action; both also log analytics events.
 * Activity results with request code 16843 are consumed here, and all other codes go to the base
 * class.
 */
package login

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.auth.ui.AuthPasswordPresenter
import app.auth2.Action
import app.auth2.AuthLifecycleHandler
import auth.router.AuthRouter
import authlib.AuthLibBridge
import il.IdentityState as OAuthLaunchers
import oauth.OAuthService
import oauth.OAuthServiceResolver
import app.auth.request.AuthRequest

open class PasswordLoginPresenter(router: AuthRouter.FragmentRouter) :
    AuthPasswordPresenter<LoginView>() {

    private var initialized = false

    /** The outside sign-in services offered on this screen. */
    private val services by lazy { OAuthServiceResolver(AuthLibBridge.getAppContext()).availableServices }

    private var login: String = ""

    private var password: String = ""

    /**
     * Only attachView passes true; the setters pass false, so typing only updates the blank flag
     * and never shows field errors. Example: login "a" and password "  " gives
     * setFieldsBlank(true), because isBlank treats whitespace as blank.
     */
    private fun saveAndValidate(showError: Boolean) {
        if (showError) {
            view?.showFieldError(login, password)
        }
        view?.setFieldsBlank(login.isBlank() || password.isBlank())
    }

    override fun getAuthType() = AuthLifecycleHandler.Screen.LOGIN_PASSWORD

    override fun onPasswordStep() {
        view?.resetState()
    }

    override fun attachView(view: LoginView) {
        super.attachView(view)
        // Before any setter call, both fields are still "", so the errors shown are for empty
        // values and the blank flag is true.
        saveAndValidate(true)
        if (!initialized) {
            initialized = true
        }
        view.showServices(services)
        // Attaching always ends with the loading indicator off; showProgress must be called to
        // show it.
        hideProgress()
    }

    fun showProgress() {
        view?.setLoading(true)
    }

    fun hideProgress() {
        view?.setLoading(false)
    }

    /**
     * Sends the current fields as a non-silent request whose result goes to
     * PasswordAuthResultHandler, then logs the login button event.
     */
    fun login() {
        startAuth(
            AuthRequest.create(login, password, null, silent = false),
            PasswordAuthResultHandler()
        )
        analytics.logEvent(
            getAuthType(),
            AuthLifecycleHandler.Event.LOGIN,
            AuthLifecycleHandler.Element.LOGIN_BUTTON
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            // This code is always consumed (true). The password error appears only when the result
            // is not RESULT_OK or carries no data, and no services are available.
            16843 -> {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    if (services.isEmpty()) {
                        view?.showPasswordError()
                    }
                }
                return true
            }
            else -> {
                return super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    fun loginWithService(service: OAuthService) {
        // The null third argument is passed through to authenticate as is.
        OAuthLaunchers.oAuthLauncher().authenticate(service, context, null)
    }

    override fun registerFragment(fragment: Fragment) {
        super.registerFragment(fragment)
        analytics.logEvent(
            getAuthType(),
            AuthLifecycleHandler.Event.LOGIN,
            AuthLifecycleHandler.Element.FACEBOOK_LOGIN_BUTTON
        )
    }

    fun setPassword(value: String) {
        password = value
        saveAndValidate(false)
    }

    override fun onForgotPasswordClick() {
        // Passes the current login as is, which may be "".
        actionRouter.dispatch(Action.ForgotPassword(login, null))
        analytics.logEvent(
            getAuthType(),
            AuthLifecycleHandler.Event.LOGIN,
            AuthLifecycleHandler.Element.FORGOT_PASSWORD_BUTTON
        )
    }

    fun setLogin(value: String) {
        login = value
        saveAndValidate(false)
    }

    companion object

}
