/*
 * Supplies default sign-in handlers: an onSuccess override that does not call super keeps the
 * result from the AuthLib listeners, and the base onError does nothing.
 */
package oauth

import api.ApiResponse
import app.auth2.AuthLib

/**
 * What a provider's sign-in does with its answer: the account's credentials go to the AuthLib
 * listeners, an error to the screen.
 */
abstract class AuthCallback {
    open fun onSuccess(result: ApiResponse) {
        AuthLib.notifyCallbacks { it.onAuthResult(result) }
    }

    open fun onError(throwable: Throwable) {}
}
