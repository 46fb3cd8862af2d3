package phoneverify

import android.content.Context

/**
 * The host's Libverify controllers (the phone check by call or SMS): one check flow for each kind
 * of check, named by its key (SignUpPrefs' otp_auth, registration, verification keys). The host
 * gives it to AuthLibBridge.
 */
interface LibverifyControllerProvider {
    fun createAuthFlow(context: Context, verificationKey: String): Any
}
