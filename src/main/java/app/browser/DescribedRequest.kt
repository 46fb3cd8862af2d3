/*
 * A cancelable, persistent Event for a request id that carries a Description.
 */
package app.browser

class DescribedRequest(
    id: Long,
    requestId: String,
    val description: Description,
) : Event(id, requestId, true, true)
