package auth.errors

/**
 * The server needs more data (an email) before the auth goes on.
 */
class NetworkException(message: String?, cause: Throwable? = null) : Exception(message, cause)
