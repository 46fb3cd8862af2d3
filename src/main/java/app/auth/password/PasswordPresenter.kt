/*
 * Declares the input events and validity check the password screen sends to its presenter.
 */
package app.auth.password

import app.auth.ui.AuthPresenter

interface PasswordPresenter : AuthPresenter<PasswordView> {

    fun isPasswordValid(): Boolean

    fun onNextClick()

    fun onPasswordChanged(value: String)

    fun onVerifyByPhoneClick()

    fun onForgotPasswordClick()
}
