/*
 * Declares the auth result and lifecycle callbacks, each with an empty default body so
 * implementers override only what they need. AuthLib.notifyCallbacks delivers them.
 */
package app.auth2

import api.ApiResponse
import app.phone.verification.AuthExitReason
import app.phone.verification.RouterInfo
import oauth.ServiceRef

/**
 * Callback like interface to observe auth results
 */
interface AuthListener {
    fun onResult(result: ServiceRef) {}

    fun onError(result: RouterInfo) {}

    fun onCancel() {}

    fun onBack() {}

    fun onNext() {}

    fun onStart() {}

    fun onFinish() {}

    fun onFailure(reason: AuthExitReason) {}

    fun onToken(token: String) {}

    fun onDismiss() {}

    fun onSignUpData(timestamp: Long, signUpData: SignUpData) {}

    fun onAuthResult(authResult: ApiResponse) = Unit

    fun onRetry() {}
}
