/*
 * Passes AuthLauncher's successful response straight to the controller's callback, skipping
 * handleAuthResult's session and listener steps.
 */
package app.auth.silent

import api.ApiResponse

internal class AuthResultHandler(private val owner: JalsaVelController) : (ApiResponse) -> Unit {
    override fun invoke(apiResponse: ApiResponse) {
        owner.callback.onAuthSuccess(apiResponse)
    }
}
