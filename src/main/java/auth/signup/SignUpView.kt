/*
 * Lets the presenter drive the entry screen: apply the skip config, fill the login field, show one
 * of three errors or clear them, and toggle continue.
 */
package auth.signup

import app.auth.ui.AuthView

/**
 * The sign-up and login entry screen: one field for a phone or an email, continue, skip.
 */
interface SignUpView : AuthView {
    fun applyConfig(config: SignUpContract.ViewConfig)
    fun setLogin(login: String)
    fun showEmptyLoginError()
    fun showLoginError()
    fun showPhoneValidationError()
    fun hideErrors()
    fun enableContinue()
    fun disableContinue()
}
