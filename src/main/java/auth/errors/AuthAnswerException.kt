package auth.errors

import app.auth.request.AuthRequest
import auth.model.RequestContext

/**
 * The auth server refused the request with an error answer.
 */
open class AuthAnswerException(val authState: AuthRequest, val answer: RequestContext) : Exception(answer.errorMessage)
