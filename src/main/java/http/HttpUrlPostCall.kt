package http

import oz.d0_2

/**
 * A POST request description whose body is built on demand by the provider.
 */
data class HttpUrlPostCall(
    val url: String,
    val timeoutMs: Long = 0L,
    val retryCountOnBackendError: Int = 0,
    private val requestBodyProvider: () -> d0_2,
    val customHeaders: List<CustomHeader> = emptyList()
) {
    /**
     * Invokes the provider on every read, so each access may build a fresh body.
     */
    val requestBody: d0_2
        get() = requestBodyProvider.invoke()

    /**
     * Wraps a fixed body in a provider so both forms share one primary constructor.
     */
    constructor(url: String, timeoutMs: Long = 0L, retryCountOnBackendError: Int = 0, requestBody: d0_2 = d0_2.a.d(null, ""), customHeaders: List<CustomHeader> = emptyList())
            : this(url, timeoutMs, retryCountOnBackendError, { requestBody }, customHeaders)
}
