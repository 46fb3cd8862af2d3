package auth.errors

/**
 * The auth request could not reach the server; it may be run again.
 */
class NetworkFailureException(cause: Throwable? = null) : Exception(cause)
