/*
 * Single-method listener for a sheet's cancellation, usable as a lambda.
 */
package listeners

/**
 * Cancellation of a sheet (back key, touch outside).
 */
fun interface IdentityState {
    fun onCancel()
}
