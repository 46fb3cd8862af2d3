package auth.errors

import app.auth.request.AuthRequest
import auth.model.RequestContext

/**
 * An answer that the login controller goes on with, from the request state.
 */
class AnswerWithStateException(val answer: RequestContext, val authState: AuthRequest) : Exception(answer.errorMessage)
