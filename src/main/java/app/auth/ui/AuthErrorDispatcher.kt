/*
 * Observer that turns one auth request's outcome into typed handler calls. A successful response
 * goes to onAuthResult, which does nothing unless overridden. Each error is matched against known
 * exception types, and its fields are unpacked into the matching abstract handler. Subclasses
 * decide what the user sees. Completion is ignored, so a subclass reacts only to the response or
 * the error.
 */
package app.auth.ui

import app.rx.BaseObserver
import auth.AppCredentialsParcel
import auth.errors.AccessTokenException
import auth.errors.AnswerWithStateException
import auth.errors.AuthAnswerException
import auth.errors.AuthFinishedException
import auth.errors.BanException
import auth.errors.CancelableException
import auth.errors.GenericException
import auth.errors.NetworkException
import auth.errors.NetworkFailureException
import auth.errors.RecoverableException
import auth.errors.SignUpRequiredException
import nu.BanInfo
import auth.model.RequestContext
import signup.SignUpField
import signup.SignUpIncompleteFields
import api.ApiResponse
import app.auth.request.AuthRequest
import java.io.IOException

abstract class AuthErrorDispatcher : BaseObserver<ApiResponse>() {
    override fun onCompleted() {
    }

    override fun onNext(t: ApiResponse) = onAuthResult(t)

    override fun onError(e: Throwable) {
        // Branches are tested top to bottom, so an exception matching more than one listed type
        // goes to the first one. Anything unmatched falls through to the generic error.
        when (e) {
            is BanException -> handleBan(e.banInfo)
            is AnswerWithStateException -> handleAnswerWithState(e.answer, e.authState)
            is AuthAnswerException -> handleAuthAnswer(e.authState, e.answer)
            is CancelableException -> handleCancelableAnswer(e.authState, e.answer)
            is AuthFinishedException -> handleAuthFinished(e.answer)
            is SignUpRequiredException -> handleSignUpFields(e.signUpFields, e.sid, e.incompleteFields)
            is AccessTokenException -> handleAccessToken(e.accessToken, e.credentials)
            is GenericException -> {
                // A GenericException caused by an IOException gets the generic error rather than
                // its own message. A GenericException with any other cause, or none, shows its
                // message. That message may be null, and showErrorMessage handles the null case.
                if (e.cause is IOException) {
                    showGenericError()
                } else {
                    showErrorMessage(e.message)
                }
            }

            is NetworkFailureException -> handleNetworkFailure(e)
            is RecoverableException -> handleRecoverableError(e)
            is NetworkException -> handleNetworkError(e)
            else -> showGenericError()
        }
    }

protected abstract fun handleAccessToken(
    accessToken: String,
    parcel: AppCredentialsParcel?
)

protected abstract fun handleAnswerWithState(
    answer: RequestContext,
    authState: AuthRequest
)

protected abstract fun handleAuthFinished(authAnswer: RequestContext)

protected abstract fun handleAuthAnswer(
    authState: AuthRequest,
    answer: RequestContext
)

protected abstract fun handleBan(banInfo: BanInfo)

protected abstract fun handleCancelableAnswer(
    authState: AuthRequest,
    answer: RequestContext
)

protected abstract fun handleNetworkFailure(exception: NetworkFailureException)

protected abstract fun showGenericError()

protected abstract fun showErrorMessage(errorMessage: String?)

protected abstract fun handleNetworkError(exception: NetworkException)

protected abstract fun handleRecoverableError(exception: RecoverableException)

protected abstract fun handleSignUpFields(
    signUpFields: List<SignUpField>,
    sid: String,
    incompleteData: SignUpIncompleteFields?
)

/**
 * Runs for every successful response. Overrides should call super so that any future default
 * behaviour is kept.
 */
open fun onAuthResult(authResult: ApiResponse) {
    // no-op by default
}
}
