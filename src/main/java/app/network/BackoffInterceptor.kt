package app.network

import app.ext.getApiRequest
import gy.p_2
import oz.e0_2
import oz.w_2
import retry.Backoff

class BackoffInterceptor(
    private val retryCount: Int,
    private val delayMillis: Long,
    private val backoff: Backoff
) : w_2 {

    override fun a(chain: w_2.a_2): e0_2 {
        val request = chain.o()
        // Only API calls (tagged requests or paths starting with "method") go through the backoff.
        val isApiRequest = request.getApiRequest() != null || p_2.U(request.l().m(), 0) == "method"
        // Anything other than an API call proceeds with no delay.
        if (!isApiRequest) {
            return chain.a(request)
        }

        // Runs before each API request is sent, so it can only pause, never retry a response.
        backoff.perform(retryCount, delayMillis)
        return chain.a(request)
    }
}
