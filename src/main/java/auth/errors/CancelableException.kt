package auth.errors

import app.auth.request.AuthRequest
import auth.model.RequestContext

/**
 * An error answer the owner of the account may cancel (cancel_by_owner_needed).
 */
class CancelableException(val authState: AuthRequest, val answer: RequestContext) : Exception(answer.errorMessage)
