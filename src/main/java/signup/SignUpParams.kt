/*
 * Wraps the raw JSON; parse never returns null, so codeLength can always be called.
 */
package signup

import org.json.JSONObject

/**
 * The server's sign-up settings ("signup_params"), as it sent them; empty when absent.
 */
class SignUpParams(val json: JSONObject) {

    /** The length of the confirmation code; 8 when the server gives none. */
    fun codeLength(): Int = json.optInt("code_length", 8)

    companion object {
        fun parse(json: JSONObject?): SignUpParams = SignUpParams(json ?: JSONObject())
    }
}
