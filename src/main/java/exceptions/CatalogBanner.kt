package exceptions

/**
 * The silent token of an account cannot be used without the user's password: the silent sign-in
 * asks for it and extends the token.
 */
class CatalogBanner(message: String? = null) : Exception(message)
