/*
 * A single-method interface that wraps a deferred action returning a T.
 */
package app.callbacks

/** A deferred action handed to a screen, run when the screen calls it back. */
fun interface Callback<T> {
    fun call(): T
}
