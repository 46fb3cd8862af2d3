/*
 * An API error carried as an exception. Its predicates decide by code alone, so subcode and extra
 * exist only for callers to read, and code -1 matches neither predicate.
 */
package api

import org.json.JSONObject

/**
 * An "error" answer of an API method: its code and message (a localized text when [isLocalized]),
 * the method, and the whole error object. Code -1 is a failed connection (ApiRequest.networkError).
 */
open class ApiException2 @JvmOverloads constructor(
    val code: Int,
    val method: String,
    val isLocalized: Boolean,
    val errorMsg: String?,
    val extra: JSONObject? = null,
    val subcode: Int = -1
) : ApiException(errorMsg) {

    /**
     * Returns an empty string, never null, when the message is not localized or is missing.
     */
    val localizedText: String
        get() = if (isLocalized) errorMsg.orEmpty() else ""

    fun errorCode(): Int = code

    fun errorMessage(): String? = errorMsg

    /** The access token is no longer valid (code 5). */
    fun isTokenExpired(): Boolean = code == TOKEN_EXPIRED

    /** The server asks to try again (codes 1, 6, 10). */
    fun isRetryable(): Boolean = code == UNKNOWN || code == TOO_MANY_REQUESTS || code == SERVER_ERROR

    /**
     * extra and subcode are left out of the text.
     */
    override fun toString(): String = "ApiException2(code=$code, method=$method, message=$errorMsg)"

    companion object {
        const val UNKNOWN = 1
        const val TOKEN_EXPIRED = 5
        const val TOO_MANY_REQUESTS = 6
        const val SERVER_ERROR = 10
    }
}
