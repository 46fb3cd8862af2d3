/*
 * Hands a page's proxied requests to a waiting thread. Each request id maps to one entry holding a
 * one-shot latch and an optional body and content type. awaitResponse blocks until
 * respondToRequest or cancelRequest opens the latch, then removes the entry and returns the pair,
 * or null after a cancel. deviceInfo is volatile so that other threads see the latest value.
 */
package app.webbridge

import java.util.concurrent.CountDownLatch

/**
 * The host side of a page's web proxy: a request the page announces (onAwaitRequest) is awaited
 * (awaitResponse) until the page hands over its body (respondToRequest) or it is cancelled. The
 * page's device info and URL are kept for the browser.
 */
class WebProxyCallback(private val currentUrl: () -> String?) : WebAppCallback {

    private class Pending {
        val done = CountDownLatch(1)
        var response: Pair<String, String>? = null
    }

    private val requests = HashMap<String, Pending>()

    /** The device info the page sent last, as its JSON. */
    @Volatile var deviceInfo: String? = null
        private set

    /**
     * The entry is created under the lock by whichever call comes first. A response that arrives
     * before the wait is therefore kept and returned at once.
     */
    private fun pending(requestId: String) = synchronized(requests) { requests.getOrPut(requestId) { Pending() } }

    override fun onAwaitRequest(requestId: String) {
        pending(requestId)
    }

    override fun respondToRequest(requestId: String, body: String, contentType: String) {
        pending(requestId).apply { response = body to contentType }.done.countDown()
    }

    override fun cancelRequest(requestId: String) {
        pending(requestId).done.countDown()
    }

    @Throws(InterruptedException::class)
    override fun awaitResponse(requestId: String): Pair<String, String>? {
        val request = pending(requestId)
        // This blocks the calling thread with no timeout until the latch opens.
        request.done.await()
        synchronized(requests) { requests.remove(requestId) }
        return request.response
    }

    override fun getCurrentUrl(): String = currentUrl().orEmpty()

    override fun sendDeviceInfo(infoJson: String) {
        deviceInfo = infoJson
    }
}
