package autherrors

/**
 * The auth server refused the password.
 */
class WrongPasswordException(message: String?) : Exception(message)
