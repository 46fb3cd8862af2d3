/*
 * Result types for routed calls: an enabled flag, a text reply read from JSON, or a wrapped API
 * response.
 */
package routing

import api.ApiResponse
import org.json.JSONObject

sealed class Result {
    class FlagResult(val enabled: Boolean) : Result()

    class TextResult(jsonData: JSONObject) : Result() {
        /**
         * optString gives an empty string for a missing key, so text, status and requestId are
         * never null.
         */
        val text: String = jsonData.optString("text")
        val status: String = jsonData.optString("status")
        /**
         * Stays null unless "payload" is a JSON object, which is then kept as its serialized text.
         */
        val payload: String? = jsonData.optJSONObject("payload")?.toString()
        val requestId: String = jsonData.optString("request_id")

        companion object {
            // All strings are empty and payload is null.
            fun empty(): TextResult = TextResult(JSONObject())
        }
    }

    class AuthResult2(val authResult: ApiResponse) : Result()
}
