package autherror

import auth.AppCredentialsParcel

/**
 * A sign-in error of the API, with the credentials the sign-in ran with.
 */
class AuthApiException(val reason: String?, val authParams: AppCredentialsParcel?) : Exception(reason)
