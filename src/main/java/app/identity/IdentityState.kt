package app.identity

/**
 * The presenter an identity screen keeps while its view lives.
 */
interface IdentityState {
    /** Cancels what is still running. */
    fun dispose()
}
