/*
 * Lets a reply be tagged with a request id; every implementation here returns a tagged copy
 * instead of changing itself.
 */
package app.zalnotix

interface Event {
    fun withRequestId(requestId: String): Event
}
