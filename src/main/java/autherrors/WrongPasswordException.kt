package autherrors

/**
 * The auth server refused the password ([passwordSent]), or the token the sign-in sent instead.
 */
class WrongPasswordException(message: String?, val passwordSent: Boolean = true) : Exception(message)
