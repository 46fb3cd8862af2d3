package exceptions

/**
 * The sign-in was stopped before it finished; the flow stays open.
 */
class AbortException(message: String? = null) : Exception(message)
