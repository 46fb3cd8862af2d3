/*
 * A cancelable, non-persistent Event for a request id, with no extra data.
 */
package app.browser

class SimpleRequest(id: Long, requestId: String) : Event(id, requestId, true, false)
