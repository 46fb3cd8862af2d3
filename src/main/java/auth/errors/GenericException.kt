package auth.errors

/**
 * Any other auth failure; an I/O cause counts as a network error.
 */
class GenericException(message: String?, cause: Throwable? = null) : Exception(message, cause)
