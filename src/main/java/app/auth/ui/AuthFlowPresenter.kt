/*
 * Concrete error dispatcher for the auth flow, which maps each outcome onto navigation, dialogs or
 * messages. The view, coordinator and sign-up strategy come from providers that are read on every
 * access, so each call reaches whatever instance is current, and a missing view silently drops
 * view output. Answer errors are turned into text by known error code. Network, recoverable and
 * sign-up cases are handed to helper classes. Successful responses are forwarded to callbacks
 * registered with AuthLib.
 */
package app.auth.ui

import android.content.Context
import androidx.annotation.StringRes
import app.auth2.Action
import app.auth2.AuthActionsDelegate
import app.auth2.AuthCoordinator
import app.auth2.AuthFlow
import app.auth2.AuthLib
import app.auth2.AuthPhoneResult
import disposables.DisposableBag
import auth.AppCredentialsParcel
import auth.data.EmailRequiredData
import auth.errors.NetworkException
import auth.errors.NetworkFailureException
import auth.errors.RecoverableException
import auth.flow.ErrorDialogHelper
import auth.flow.ErrorDispatcher
import auth.flow.LoginController
import authlib.AuthLibBridge
import nu.BanInfo
import auth.model.RequestContext
import signup.SignUpField
import signup.SignUpIncompleteFields
import auth.resources.R
import api.ApiResponse
import app.auth.request.AuthRequest

open class AuthFlowPresenter(
    context: Context,
    private val authViewProvider: () -> AuthView?,
    private val signUpStrategyProvider: () -> AuthFlow,
    private val authActionsDelegate: AuthActionsDelegate,
    private val authRouterProvider: () -> AuthCoordinator,
    private val authMetaInfo: AuthPhoneResult,
    private val disposables: DisposableBag
) : AuthErrorDispatcher() {

    /**
     * The application context is used for string lookups, so holding it in this field does not
     * keep the passed context alive.
     */
    private val appContext = context.applicationContext

    /**
     * The error lambda reads authView when it is invoked, not when the controller is built, so it
     * uses whatever view exists at that time.
     */
    private val loginController = LoginController(
        context = context,
        authMetaInfo = authMetaInfo,
        showError = { error -> authView?.showCommonError(error) }
    )

    private fun resolveString(@StringRes stringRes: Int): String {
        return appContext.getString(stringRes)
    }

    private val authRouter: AuthCoordinator get() = authRouterProvider()
    private val authView: AuthView? get() = authViewProvider()

    override fun handleAccessToken(accessToken: String, parcel: AppCredentialsParcel?) {
        authRouter.completeAuth(accessToken, parcel)
    }

    override fun handleAuthFinished(authAnswer: RequestContext) {
        // The finished handler is optional. When it is absent, only the message below is shown.
        val registrationHandler = AuthLibBridge.authFinishedHandler()
        if (registrationHandler != null) {
            registrationHandler.onAuthFinished(appContext, authAnswer.authData)
        }
        authView?.showError(resolveString(R.string.auth_completed))
    }

    override fun handleAuthAnswer(
        authState: AuthRequest,
        answer: RequestContext
    ) {
        val credentials = authState.credentials
        if (credentials != null) {
            AuthLibBridge.credentialsHandler()?.register(credentials)
        }
        // Known error codes map to fixed strings. Both OTP errors share the wrong-code text, and
        // both facebook codes share one text. Any other code yields null here.
        val resolvedText = when (answer.errorCode) {
            "wrong_otp" -> resolveString(R.string.wrong_code)
            "too_much_tries" -> resolveString(R.string.too_many_tries)
            "otp_format_is_incorrect" -> resolveString(R.string.wrong_code)
            "facebook_email_used", "facebook_email_already_registered" ->
                resolveString(R.string.facebook_email_used)
            else -> null
        }
        // Fallback chain: mapped text, then the server message if it is not blank, then the common
        // error. For example, code "x" with message " " ends with common_error.
        val answerText = if (resolvedText != null) {
            resolvedText
        } else {
            (if (!answer.errorMessage.isBlank()) answer.errorMessage else null) ?: resolveString(R.string.common_error)
        }
        // Facebook email conflicts get a dialog whose sign-in button opens login with the answer's
        // email, or an empty string if it has none. They return before the plain error is shown.
        if (answer.errorCode == "facebook_email_used" || answer.errorCode == "facebook_email_already_registered") {
            authView?.showDialog(
                title = resolveString(R.string.auth_error),
                message = answerText,
                positiveButton = resolveString(R.string.sign_in),
                singleTask = true,
                onPositive = { authRouter.openLogin(true, answer.email.orEmpty()) }
            )
            return
        }
        authView?.showError(answerText)
    }

    override fun handleAnswerWithState(
        answer: RequestContext,
        authState: AuthRequest
    ) {
        loginController.handleAnswer(answer, authState, disposables)
    }

    override fun handleBan(banInfo: BanInfo) {
        authRouter.showBan(banInfo)
    }

    override fun handleCancelableAnswer(
        authState: AuthRequest,
        answer: RequestContext
    ) {
        // Only this code changes the route, to the owner-cancel action built from the sid and
        // phone mask. Every other cancelable answer is treated as an ordinary auth answer.
        if (answer.errorCode == "cancel_by_owner_needed") {
            authRouter.perform(Action.CancelByOwner(answer.sid, answer.phoneMask))
            return
        }
        handleAuthAnswer(authState, answer)
    }

    override fun handleNetworkFailure(exception: NetworkFailureException) {
        val activity = authRouter.activity()
        // runAuth is passed as a callback to the dispatcher, and completion is ignored.
        ErrorDispatcher(activity, authActionsDelegate::runAuth)
            .handle(exception, authMetaInfo, onComplete = {})
    }

    override fun handleNetworkError(exception: NetworkException) {
        val data =
            EmailRequiredData.create(
                exception,
                AuthLibBridge.settings().clientInfo(),
                authMetaInfo
            )
        authRouter.openEmailRequired(data)
    }

    /**
     * A non-null message is shown as an error only when a view exists. A null message, or no view,
     * falls to the toast. With no view, that toast is dropped as well.
     */
    override fun showErrorMessage(errorMessage: String?) {
        if (errorMessage != null) {
            authView?.let {
                it.showError(errorMessage)
                return
            }
        }
        authView?.showToast(resolveString(R.string.auth_error))
    }

    override fun handleRecoverableError(exception: RecoverableException) {
        val activity = authRouter.activity()
        // The first callback is a no-op. The second finishes the coordinator's activity.
        ErrorDialogHelper(activity).show(exception, authMetaInfo, {}) { activity.finish() }
    }

    override fun handleSignUpFields(
        signUpFields: List<SignUpField>,
        sid: String,
        incompleteData: SignUpIncompleteFields?
    ) {
        signUpStrategyProvider().startSignUp(
            signUpFields,
            sid,
            incompleteData,
            authActionsDelegate
        )
    }

    override fun showGenericError() {
        // Every unmatched or IOException-caused error ends here with the network error toast.
        authView?.showToast(resolveString(R.string.network_error))
    }

    override fun onAuthResult(authResult: ApiResponse) {
        // Runs the base behaviour first, then notifies every AuthLib callback with the same
        // response.
        super.onAuthResult(authResult)
        AuthLib.notifyCallbacks { it.onAuthResult(authResult) }
    }
}
