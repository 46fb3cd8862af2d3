/*
 * Builds the error JSON that a mini-app page receives. Client errors carry a code and reason from
 * BridgeErrorCode, API errors carry the ApiException2 code and message, and auth errors carry
 * OAuth fields. Every shape names its kind in error_type and puts the details under error_data.
 */
package events

import api.ApiException2
import org.json.JSONObject

/**
 * Error answers that a mini-app page gets for a bridge method, as the JSON of its "Failed" event.
 */
object AdEventData {

    /** Errors of the page's own request (client errors). */
    enum class BridgeErrorCode(val reason: String) {
        UNKNOWN_ERROR("Unknown error"),
        MISSING_PARAMS("Missing required params"),
        CONNECTION_LOST("Connection lost"),
        USER_DENIED("User denied"),
        INVALID_PARAMS("Invalid params"),
        UNSUPPORTED_PLATFORM("Unsupported platform"),
        ACCESS_DENIED("Access denied");

        /**
         * Codes follow declaration order: UNKNOWN_ERROR is 1 and ACCESS_DENIED is 7. Inserting or
         * reordering constants changes the codes that pages see.
         */
        val code: Int
            get() = ordinal + 1

        fun toJson(): JSONObject = JSONObject()
            .put("error_type", "client_error")
            .put("error_data", JSONObject().put("error_code", code).put("error_reason", reason))
    }

    /** An API error as the page sees it; any other throwable is an unknown client error. */
    @JvmStatic
    fun exceptionJson(throwable: Throwable): JSONObject =
        if (throwable is ApiException2) {
            JSONObject()
                .put("error_type", "api_error")
                .put("error_data", JSONObject().put("error_code", throwable.code).put("error_msg", throwable.errorMsg))
        } else {
            // Any throwable other than ApiException2, an IOException for one, maps to client error
            // code 1.
            BridgeErrorCode.UNKNOWN_ERROR.toJson()
        }

    /**
     * Gives the same result as exceptionJson.
     */
    @JvmStatic
    fun fromThrowable(throwable: Throwable): JSONObject = exceptionJson(throwable)

    /** An OAuth-style auth error. */
    @JvmStatic
    fun errorJson(description: String, error: String, uri: String): JSONObject = JSONObject()
        .put("error_type", "auth_error")
        .put(
            "error_data",
            JSONObject().put("error", error).put("error_description", description).put("error_uri", uri)
        )
}
