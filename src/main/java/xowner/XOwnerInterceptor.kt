/*
 * Adds X-Owner with the given id to every outgoing request; header() replaces any value the
 * request already had under that name.
 */
package xowner

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts the "X-Owner" header with [ownerId] on every request.
 */
class XOwnerInterceptor(private val ownerId: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("X-Owner", ownerId).build())
}
