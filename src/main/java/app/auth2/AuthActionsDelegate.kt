/*
 * AuthFlow.onStepDone passes it the token-exchange sign-in once no sign-up step is left.
 */
package app.auth2

import api.ApiResponse
import io.reactivex.rxjava3.core.Observable

/**
 * Runs an auth request for a screen and hands its answer to the screen's error and result
 * handling.
 */
interface AuthActionsDelegate {

    fun runAuth(authObservable: Observable<ApiResponse>)
}
