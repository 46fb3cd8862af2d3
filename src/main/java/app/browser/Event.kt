/*
 * Sealed Message2 branch for events tied to a requestId; each subclass fixes the flags:
 * SimpleRequest is cancelable only, DescribedRequest cancelable and persistent, StatusEvent
 * neither.
 */
package app.browser

sealed class Event(
    val id: Long,
    val requestId: String,
    val isCancelable: Boolean,
    val isPersistent: Boolean,
) : Message2()
