/*
 * Adds a User-Agent header taken from ClientInfo to each outgoing request. Request.Builder.header
 * replaces any value the request already had.
 */
package retryview

import clientinfo.ClientInfo
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts the client's User-Agent on every request.
 */
class RetryViewImpl(private val clientInfo: ClientInfo) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", clientInfo.userAgent()).build())
}
