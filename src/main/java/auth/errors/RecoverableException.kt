package auth.errors

/**
 * A failure the user can recover from in a dialog.
 */
class RecoverableException(message: String?, cause: Throwable? = null) : Exception(message, cause)
