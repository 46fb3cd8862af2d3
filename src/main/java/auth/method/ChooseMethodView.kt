/*
 * Calls the presenter makes on the choose-method screen.
 */
package auth.method

import app.auth.ui.AuthView
import oauth.OAuthService

interface ChooseMethodView : AuthView {

    fun setServices(services: List<OAuthService>)

    fun setLoading(isLoading: Boolean)
}
