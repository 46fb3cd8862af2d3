/*
 * Splits phone checking into a provider that makes flows by key and a controller that runs one
 * flow and passes each received code to a listener.
 */
package phoneverify

import android.content.Context

/**
 * The host's Libverify controllers (the phone check by call or SMS): one check flow for each kind
 * of check, named by its key (SignUpPrefs' otp_auth, registration, verification keys). The host
 * gives it to AuthLibBridge.
 */
interface LibverifyControllerProvider {
    /**
     * Returns Any, so nothing in this signature promises a LibverifyController.
     */
    fun createAuthFlow(context: Context, verificationKey: String): Any
}

/**
 * A check flow that the host's provider may create: the check screen starts it for the phone in the
 * server's check session (by call when it may read the phone state, else by SMS) and stops it once
 * the code is confirmed; the code it gets goes to the listener.
 */
interface LibverifyController {
    fun start(phone: String, sessionId: String?, byCall: Boolean, listener: Listener)

    fun stop()

    /**
     * A fun interface, so a lambda taking the code can serve as the listener.
     */
    fun interface Listener {
        fun onCode(code: String)
    }
}
