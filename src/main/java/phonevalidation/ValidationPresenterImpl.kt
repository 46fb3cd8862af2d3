/*
 * Runs phone validation. validatePhone asks the server whether the phone needs checking, and
 * handleResult chooses the next step from the answer. The dialog choices come back through
 * confirmWithSid, validateWithPhone, declineValidation and cancelValidation. Successful steps open
 * the router's confirmation screen; exits and failures go to validationErrorListener with an
 * AuthExitReason. Requests are wrapped in the view's progress UI when asked, and their
 * subscriptions join the shared disposables. attachView must run before any path that touches
 * view.
 */
package phonevalidation

import android.content.Context
import api.ApiException2
import app.auth.VkErrorMapper
import app.auth.hasNetworkErrorCode
import app.auth2.AuthLib
import app.auth2.AuthView
import app.ext.addTo
import app.phone.verification.AuthExitReason
import app.phone.verification.RouterInfo
import app.phone.verification.ValidationRouter
import app.phone.verification.VerificationInfo
import app.phone.verification.VerificationOutcome
import app.util.AppLog
import auth.ValidatePhoneCheckResponse
import auth.ValidatePhoneResult
import authlib.AuthLibBridge
import io.reactivex.rxjava3.disposables.CompositeDisposable
import res.ResStrings
import superapp.bridge.AuthBlockReason
import superapp.bridge.ServiceLocator

public class ValidationPresenterImpl(
    private val router: ValidationRouter,
    private val disposables: CompositeDisposable,
    private val validationErrorListener: (AuthExitReason) -> Unit,
) : ValidationPresenter {
    private val appContext: Context = AuthLibBridge.getAppContext()
    private val authModel = ServiceLocator.getSuperappApi().auth()
    /**
     * lateinit: progress binding, error display and the resend dialog all read it, and before
     * attachView they throw UninitializedPropertyAccessException.
     */
    private lateinit var view: ValidationView

    override fun confirmWithSid(metaInfo: ValidationDialogMetaInfo) {
        // Marks the outcome authenticated = true, unlike the SidVerification branch of
        // handleResult, which passes false.
        val outcome = VerificationOutcome.SidOutcome(
            sid = metaInfo.sid,
            authenticated = true,
            authRequired = metaInfo.isAuth,
        )
        router.openConfirmation(outcome)
    }

    override fun cancelValidation(metaInfo: ValidationDialogMetaInfo) {
        validationErrorListener.invoke(AuthExitReason.CANCEL)
    }

    override fun handleResult(response: VerificationInfo, hasProgress: Boolean) {
        // MaskedSid starts a validate request with authenticated = false. Sid opens confirmation
        // directly. MaskedResend asks the user through a dialog. Flag notifies the AuthLib
        // callbacks with an error. Any other type exits with API.
        when (response) {
            is VerificationInfo.MaskedSidVerification -> requestValidation(
                phoneMask = response.phoneMask,
                sid = response.sid,
                hasProgress = hasProgress,
                authenticated = false,
                authRequired = response.authRequired,
            )

            is VerificationInfo.SidVerification -> router.openConfirmation(
                outcome = VerificationOutcome.SidOutcome(
                    sid = response.sid,
                    authenticated = false,
                    authRequired = response.authRequired,
                )
            )

            is VerificationInfo.MaskedResendVerification -> {
                // resend also becomes the dialog's optional flag. Example: resend = true uses the
                // optional button text, and declining later exits with LATER instead of logging
                // out.
                val negativeButtonTextRes = if (response.resend) {
                    ResStrings.validation_negative_optional
                } else {
                    ResStrings.validation_negative_required
                }
                view.showValidationDialog(
                    appContext.getString(negativeButtonTextRes),
                    ValidationDialogMetaInfo(
                        response.resend,
                        response.sid,
                        response.phoneMask,
                        response.authRequired
                    )
                )
            }

            is VerificationInfo.FlagVerification -> AuthLib.notifyCallbacks {
                it.onError(RouterInfo.SimpleRouterInfo(null))
            }

            else -> validationErrorListener.invoke(AuthExitReason.API)
        }
    }

    override fun declineValidation(metaInfo: ValidationDialogMetaInfo) {
        validationErrorListener.invoke(
            if (metaInfo.optional) {
                AuthExitReason.LATER
            } else {
                // Runs while the listener's argument is built, so the session is logged out before
                // the listener gets LOGOUT.
                ServiceLocator.getSessionManager().logout(AuthBlockReason.PHONE_VALIDATION_DECLINED)
                AuthExitReason.LOGOUT
            }
        )
    }

    override fun validatePhone(fromViewCall: Boolean, userId: Long?, hasProgress: Boolean) {
        // Without an auth token, no request is made and the flow exits with LOGGED_OUT.
        if (!ServiceLocator.getSessionManager().hasAuthToken()) {
            validationErrorListener.invoke(AuthExitReason.LOGGED_OUT)
            return
        }

        var phoneRequest = ServiceLocator.getSuperappApi().auth().validatePhoneCheck(fromViewCall, userId)
        // The third parameter controls both the progress dialog and whether errors are shown.
        if (hasProgress) {
            phoneRequest = view.bindSingle(phoneRequest)
        }

        val d = phoneRequest.subscribe(
            { result -> onPhoneValidationResult(hasProgress, result) },
            { e -> onPhoneCheckError(hasProgress, e) }
        )
        d.addTo(disposables)
    }

    private fun onPhoneValidationResult(showError: Boolean, response: ValidatePhoneCheckResponse) {
        AppLog.logDebug("Phone validation check $response")
        // The showError flag travels on as hasProgress, so a MaskedSid follow-up request shows
        // progress only if this check did.
        handleResult(VerificationInfo.fromResponse(response), showError)
    }

    override fun validateWithPhone(metaInfo: ValidationDialogMetaInfo) {
        // Dialog-driven requests always show progress and count as authenticated.
        requestValidation(metaInfo.phoneMask, metaInfo.sid, true, true, metaInfo.isAuth)
    }

    fun attachView(view: ValidationView) {
        this.view = view
    }

    private fun handleValidationError(
        sid: String,
        authenticated: Boolean,
        authRequired: Boolean,
        phoneMask: String,
        hasProgress: Boolean,
        e: Throwable
    ) {
        AppLog.logException(e)
        // A network-coded ApiException2 still opens confirmation, with a MaskedOutcome that has no
        // result, and counts as handled. Any other error is shown only when progress was shown.
        val errorHandled = if (e is ApiException2 && e.hasNetworkErrorCode()) {
            val outcome = VerificationOutcome.MaskedOutcome(sid, authenticated, authRequired, phoneMask = phoneMask)
            router.openConfirmation(outcome)
            true
        } else {
            if (hasProgress) {
                view.showError(VkErrorMapper.toVkError(appContext, e))
            }
            false
        }

        // Example: from validateWithPhone (authenticated = true), a non-network error shows the
        // error but does not call the listener. From the MaskedSid path (false), the same error
        // exits with API.
        if (!authenticated && !errorHandled) {
            validationErrorListener.invoke(AuthExitReason.API)
        }
    }

    private fun onPhoneValidated(
        authenticated: Boolean,
        authRequired: Boolean,
        phoneMask: String,
        result: ValidatePhoneResult
    ) {
        val outcome = VerificationOutcome.MaskedOutcome(
            sid = result.sid,
            result = result,
            authenticated = authenticated,
            authRequired = authRequired,
            phoneMask = phoneMask,
        )
        router.openConfirmation(outcome)
    }

    private fun requestValidation(
        phoneMask: String,
        sid: String,
        hasProgress: Boolean,
        authenticated: Boolean,
        authRequired: Boolean,
    ) {
        // The null and two false arguments are passed through unchanged; authRequired comes from
        // the caller.
        var validateRequest = authModel.validatePhone(sid, null, false, false, authRequired)
        if (hasProgress) {
            validateRequest = view.bindObservable(validateRequest)
        }
        val d = validateRequest.subscribe(
            { result -> onPhoneValidated(authenticated, authRequired, phoneMask, result) },
            { e -> handleValidationError(sid, authenticated, authRequired, phoneMask, hasProgress, e) }
        )
        d.addTo(disposables)
    }

    private fun onPhoneCheckError(
        showError: Boolean,
        e: Throwable
    ) {
        AppLog.logException(e)
        // Unlike handleValidationError, this always reports API, whether or not the error was
        // shown.
        if (showError) {
            view.showError(VkErrorMapper.toVkError(appContext, e))
        }
        validationErrorListener.invoke(AuthExitReason.API)
    }
}
