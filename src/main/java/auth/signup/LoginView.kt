/*
 * Presenter contract bound to a nullable LoginListView, adding progress, error, item, fragment and
 * login-text operations.
 */
package auth.signup

import androidx.fragment.app.Fragment
import app.auth.ui.AuthPresenter
import oauth.OAuthService

interface LoginView : AuthPresenter<LoginListView?> {
    fun showProgress()
    fun hideProgress()
    fun showError()
    fun showItem(service: OAuthService)
    fun openFragment(fragment: Fragment)
    fun setLogin(login: String)
}
