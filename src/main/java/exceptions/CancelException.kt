package exceptions

/**
 * The user cancelled the sign-in; the flow stays open.
 */
class CancelException(message: String? = null) : Exception(message)
