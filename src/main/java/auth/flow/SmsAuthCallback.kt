/*
 * Passes AuthLib listener events from the passport screen back to the lambdas supplied by
 * AuthLauncher. A successful auth result goes to onSuccess and a next event goes to onError, and
 * both first remove this listener from AuthLib. All remaining events fall through to the
 * AuthListener defaults.
 */
package auth.flow

import api.ApiResponse
import app.auth2.AuthLib
import app.auth2.AuthListener
import app.auth2.SignUpData
import app.phone.verification.AuthExitReason
import app.phone.verification.RouterInfo
import oauth.ServiceRef

internal class SmsAuthCallback(
    private val onSuccess: (ApiResponse) -> Unit,
    private val onError: () -> Unit
) : AuthListener {

    override fun onAuthResult(authResult: ApiResponse) {
        // Unregistering happens before onSuccess, so the lambda runs after this listener is
        // removed.
        AuthLib.removeCallback(this)
        onSuccess(authResult)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onFinish() {
        super.onFinish()
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    override fun onNext() {
        // Next is the only event this listener treats as failure.
        AuthLib.removeCallback(this)
        onError()
    }

    override fun onCancel() {
        super.onCancel()
    }

    override fun onBack() {
        super.onBack()
    }

    override fun onResult(ref: ServiceRef) {
        super.onResult(ref)
    }

    override fun onToken(token: String) {
        super.onToken(token)
    }

    override fun onSignUpData(timestamp: Long, data: SignUpData) {
        super.onSignUpData(timestamp, data)
    }

    override fun onError(info: RouterInfo) {
        super.onError(info)
    }

    override fun onFailure(reason: AuthExitReason) {
        super.onFailure(reason)
    }

    override fun onRetry() {
        super.onRetry()
    }

}
