package app.network

import app.ext.getApiRequest
import okhttp3.Interceptor
import okhttp3.Response
import retry.Backoff

class BackoffInterceptor(
    private val retryCount: Int,
    private val delayMillis: Long,
    private val backoff: Backoff
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only API calls (tagged requests or paths starting with "method") go through the backoff.
        val isApiRequest = request.getApiRequest() != null || request.url.pathSegments.getOrNull(0) == "method"
        // Anything other than an API call proceeds with no delay.
        if (!isApiRequest) {
            return chain.proceed(request)
        }

        // Runs before each API request is sent, so it can only pause, never retry a response.
        backoff.perform(retryCount, delayMillis)
        return chain.proceed(request)
    }
}
