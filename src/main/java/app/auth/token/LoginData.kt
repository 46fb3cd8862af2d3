package app.auth.token

/**
 * Base for login-based token data, where each subclass fixes passwordRequired and credentials.
 */
internal abstract class LoginData(
        val login: String,
        val password: String?,
        val passwordRequired: Boolean,
        val credentials: TokenData.TokenCredentials?
) : TokenData()
