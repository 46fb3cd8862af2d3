package api

/**
 * A failed server call.
 */
open class ApiException(message: String?) : Exception(message)
