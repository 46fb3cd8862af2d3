/*
 * Wraps the token from an access-check JSON response; the token becomes an empty string when the
 * key is absent.
 */
package auth

import org.json.JSONObject

data class CheckAccessResponse(val token: String) {
    companion object {
        fun parse(json: JSONObject): CheckAccessResponse {
            val token = json.optString("token")
            return CheckAccessResponse(token)
        }
    }
}
