package vkauth.phone

import app.auth2.AuthLib
import app.auth2.AuthListener2
import api.ApiResponse
import app.phone.verification.AuthExitReason
import callbacks.ValidationCallback
import exceptions.CancelException

// Forwards the first result to the callback and unregisters itself
internal class ValidationCallbackAdapter(private val callback: ValidationCallback) : AuthListener2 {

    /**
     * Removes itself before forwarding, so at most one result is delivered per registration.
     */
    override fun onAuthResult(authResult: ApiResponse) {
        AuthLib.removeCallback(this)
        callback.onResult(authResult)
    }

    /**
     * Start also counts as a result: the listener unregisters and reports with no response.
     */
    override fun onStart() {
        AuthLib.removeCallback(this)
        callback.onResult()
    }

    /**
     * The auth activity was left without a result (e.g. Back on its code step): the listener
     * unregisters and reports the cancel.
     */
    override fun onFailure(reason: AuthExitReason) {
        AuthLib.removeCallback(this)
        callback.onError(CancelException(reason.name))
    }

}
