/*
 * Two read-only properties that any holder of a purchase outcome can implement.
 */
package app.superapp.browser

/**
 * The outcome of a purchase request as the browser keeps it: its code and whether the user still
 * has to confirm it.
 */
interface IdentityState {
    val code: Int
    val isWaiting: Boolean
}
