package signup

import org.json.JSONObject

/**
 * The server's sign-up settings ("signup_params"), as it sent them; empty when absent.
 */
class SignUpParams(val json: JSONObject) {
    companion object {
        fun parse(json: JSONObject?): SignUpParams = SignUpParams(json ?: JSONObject())
    }
}
