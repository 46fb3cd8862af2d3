/*
 * Describes a POST call by URL, timeout, retry count, headers and a body that is produced on
 * demand by a provider function.
 */
package http

import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

data class HttpUrlPostCall(
    val url: String,
    val timeoutMs: Long = 0L,
    val retryCountOnBackendError: Int = 0,
    private val requestBodyProvider: () -> RequestBody,
    val customHeaders: List<CustomHeader> = emptyList()
) {
    /**
     * Invokes the provider on every read, so each access returns whatever the provider gives at
     * that moment.
     */
    val requestBody: RequestBody
        get() = requestBodyProvider.invoke()

    /**
     * Wraps one fixed body in a lambda that returns it on every read; by default that body is an
     * empty string with no media type.
     */
    constructor(url: String, timeoutMs: Long = 0L, retryCountOnBackendError: Int = 0, requestBody: RequestBody = "".toRequestBody(null), customHeaders: List<CustomHeader> = emptyList())
            : this(url, timeoutMs, retryCountOnBackendError, { requestBody }, customHeaders)
}
