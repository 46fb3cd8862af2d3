package vkauth.phone

import app.auth2.AuthLib
import app.auth2.AuthListener2
import api.ApiResponse
import callbacks.ValidationCallback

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

}
