package auth.errors

import auth.model.RequestContext

/**
 * The auth ended on the server without a token for this app.
 */
class AuthFinishedException(val answer: RequestContext) : Exception(answer.errorMessage)
