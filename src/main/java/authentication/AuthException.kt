package authentication

/**
 * An error answer of the OAuth host ("error", "error_description", "error_uri");
 * [isCanceled] when the user cancelled the authorization.
 */
class AuthException(
    val error: String?,
    val errorDescription: String?,
    val errorUri: String?,
    val isCanceled: Boolean = false
) : Exception(errorDescription ?: error)
