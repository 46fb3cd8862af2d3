/*
 * Declares the display changes the password presenter can request from its screen.
 */
package app.auth.password

import app.auth.ui.AuthView

interface PasswordView : AuthView {

    fun showVerifyByPhone()
    fun showPasswordError()
    fun hidePasswordError()
    fun showLoginTitle(publicLogin: String)
    fun setNextEnabled(isEnabled: Boolean)
    fun goBack()
}
