package login

import app.auth.ui.AuthFormView
import oauth.OAuthService

/**
 * View contract for the password login screen.
 */
interface LoginView : AuthFormView {

	fun showPasswordError()

	fun resetState()

	/**
	 * True when the login or the password is blank.
	 */
	fun setFieldsBlank(blank: Boolean)

	/**
	 * True shows the loading state and false hides it.
	 */
	override fun setLoading(requesting: Boolean)

	fun showServices(items: List<OAuthService>)

}
