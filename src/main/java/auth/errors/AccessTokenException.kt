package auth.errors

import auth.AppCredentialsParcel

/**
 * The answer carries a token to finish the auth with.
 */
class AccessTokenException(val accessToken: String, val credentials: AppCredentialsParcel?) : Exception()
