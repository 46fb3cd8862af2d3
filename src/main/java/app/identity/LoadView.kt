/*
 * Receives the outcome of a settings load: an API error or the loaded settings.
 */
package app.identity

import api.ApiException
import app.identity.model.AccountSettings

interface LoadView {

    fun showError(error: ApiException)

    fun showResult(result: AccountSettings)

}
