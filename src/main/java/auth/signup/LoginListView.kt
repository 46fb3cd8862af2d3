/*
 * Screen operations for a login account list, covering welcome, retry, account display, input and
 * navigation; refresh may throw IOException.
 */
package auth.signup

import app.auth.ui.AuthView
import java.io.IOException
import oauth.OAuthService

interface LoginListView : AuthView {
    fun showWelcome()
    fun hideKeyboard()
    fun showRetry()
    fun showAccounts(accounts: List<OAuthService>)
    @Throws(IOException::class)
    fun refresh()
    fun clearInput()
    fun setLogin(login: String)
    fun showNextScreen()
}
