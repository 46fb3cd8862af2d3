/*
 * The contract for requests handled by id: an id is registered, then answered or cancelled, while
 * awaitResponse blocks until a reply arrives.
 */
package app.webbridge

interface WebAppCallback {
    fun cancelRequest(requestId: String)

    fun respondToRequest(requestId: String, body: String, contentType: String)

    fun getCurrentUrl(): String

    fun onAwaitRequest(requestId: String)

    /**
     * Blocks the calling thread, may throw InterruptedException, and returns a pair of strings or
     * null.
     */
    @Throws(InterruptedException::class)
    fun awaitResponse(requestId: String): Pair<String, String>?

    fun sendDeviceInfo(infoJson: String)
}
