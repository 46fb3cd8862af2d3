/*
 * Passes AuthLib listener events from the security-check flow back to the two lambdas supplied by
 * AuthLauncher. A successful auth result goes to onSuccess and a back event goes to onError, and
 * both first remove this listener from AuthLib. Every other event falls through to the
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

internal class EmailAuthCallback(
    private val onSuccess: (ApiResponse) -> Unit,
    private val onError: () -> Unit
) : AuthListener {

    override fun onAuthResult(authResult: ApiResponse) {
        // Removed before onSuccess runs, so the caller's lambda executes with this listener
        // already unregistered.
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
        super.onNext()
    }

    override fun onCancel() {
        super.onCancel()
    }

    /**
     * Back is the only event this listener treats as failure.
     */
    override fun onBack() {
        AuthLib.removeCallback(this)
        onError()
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
