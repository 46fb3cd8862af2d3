package auth.errors

/**
 * The server asks for a security check by email before the auth goes on: the email, the mail
 * providers that can open it and when the check was asked for.
 */
class SecurityCheckRequiredException(
    val email: String,
    val mailProviders: List<String>,
    val timestamp: Long
) : Exception()
