/*
 * Runs the email code step of registration, from sending the code to confirming it. On its first
 * attach, if the screen is still in the expired state, it asks the server to send a code. Each
 * send replaces the stored sid with the one the server returns, so later resends and the
 * confirmation use the newest sid. A send that succeeds, or that fails with a network error while
 * the state is still expired, starts the retry timer. A confirmed code saves the phone mask and
 * code length for the next sign-up steps.
 */
package auth.registration

import android.content.Context
import android.os.Bundle
import api.ApiException2
import app.auth.hasNetworkErrorCode
import app.auth.VkErrorMapper
import app.auth2.AuthLib
import app.verify.CodeState
import app.verify.RetryViewImpl
import app.verify.VerifyStep
import auth.ConfirmResponse
import auth.data.ValidationScreenData
import io.reactivex.rxjava3.core.Observable
import superapp.bridge.superappApi

class EmailVerifyPresenterImpl(
    context: Context,
    codeState: CodeState?,
    bundle: Bundle?,
    private var sid: String,
    info: VerifyStep
) : RetryViewImpl<RegistrationEmailVerifyView>(codeState, bundle, info), RegistrationEmailVerifyPresenter {

    /**
     * Set on the first attach whether or not a code was sent, so attaching the view again never
     * sends a new code by itself.
     */
    private var codeRequested = false

    /** The screen opens expired (no code sent yet): its first code is sent as it opens. */
    override fun attachView(view: RegistrationEmailVerifyView) {
        super.attachView(view)
        if (!codeRequested && codeStateHolder.currentState is CodeState.ExpiredState) resendCode()
        codeRequested = true
    }

    override fun resendCode() {
        // The sid from the server is saved before anything else runs. The value is then mapped to
        // an ExpiredState, which onRequestStarted ignores.
        val observable = superappApi.auth.validateEmail(sid)
            .doOnNext { sid = it }
            .flatMap { v: String? -> Observable.just<Any>(CodeState.ExpiredState()) }
            .onErrorResumeNext { throwable: Throwable -> this.recoverFromError(throwable) }
        val subscription = observable.withProgress()
            .subscribe({ observable -> this.onRequestStarted(observable) }
            ) { throwable -> this.showAuthError(throwable) }

        addDisposable(subscription)
    }

    /** The code is sent: the screen waits for it, and a new one can be asked when the timer ends. */
    private fun onRequestStarted(validationResponseObservable: Any?) {
        // The current time is when the countdown starts; a new code can be asked for once the
        // timer ends.
        updateCodeState(CodeState.RetryState(System.currentTimeMillis()))
        restartTimer()
        refreshUi()
    }

    private fun recoverFromError(throwable: Throwable): Observable<Any> {
        // A network error while still expired becomes a normal value, so the timer starts instead
        // of an error being shown. Any other error goes on to showAuthError.
        if (throwable is ApiException2 && throwable.hasNetworkErrorCode()
            && codeStateHolder.currentState is CodeState.ExpiredState) {
            return Observable.just<Any>(CodeState.ExpiredState())
        }
        return Observable.error(throwable)
    }

    private fun showAuthError(throwable: Throwable) {
        val context = appContext
        val authError = VkErrorMapper.toVkError(context, throwable)
        view?.showCommonError(authError)
    }

    protected override fun confirmCode(code: String) {
        val subscription = superappApi.auth.validateEmailConfirm(sid, code)
            .withProgress()
            .subscribe({ confirmResponse -> this.handleConfirmResponse(confirmResponse) }
            ) { throwable -> this.onConfirmFailure(throwable) }
        addDisposable(subscription)
    }

    private fun onConfirmFailure(throwable: Throwable) {
        // The sid is read when the failure happens, so it is the newest one set by resendCode.
        val s = sid
        onCodeConfirmError(s, throwable)
    }

    private fun handleConfirmResponse(vkAuthConfirmResponse: ConfirmResponse) {
        onCodeConfirmed(vkAuthConfirmResponse)
    }

    protected override fun onCodeConfirmed(vkAuthConfirmResponse: ConfirmResponse) {
        super.onCodeConfirmed(vkAuthConfirmResponse)
        val verifyStep = verifyStep
        // Only a ValidationStep has validation data. Any other step leaves the phone mask null.
        val scd = if ((verifyStep is VerifyStep.ValidationStep)) verifyStep.validationData else null
        var phoneMask: String? = null
        val emailValidationData = scd as? ValidationScreenData.EmailValidationData
        if (emailValidationData != null) {
            phoneMask = emailValidationData.phone
        }

        // The mask is stored even when it is null, because only EmailValidationData has a phone.
        AuthLib.signUpDataHolder.setPhoneMask(phoneMask)
        AuthLib.signUpDataHolder.setCodeLength(vkAuthConfirmResponse.signUpParams.codeLength())
    }
}
