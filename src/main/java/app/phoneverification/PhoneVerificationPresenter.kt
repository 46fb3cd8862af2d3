/*
 * Extends the shared code presenter and keeps validationSid as mutable state. A resend replaces
 * it, and later confirms and error reports use the latest value. The step type picks the confirm
 * path, and the phone number comes only from a validation step.
 */
package app.phoneverification

import android.content.Intent
import android.os.Bundle
import app.auth2.AuthLib
import app.verify.BaseCodePresenter
import app.verify.CodeState
import app.verify.VerifyStep
import superapp.bridge.superappApi

/**
 * The phone code screen's presenter: a 2FA code signs in, a sign-up or login code is confirmed
 * with auth.validatePhoneConfirm and the sign-up goes on, a code of the signed-in user's phone
 * check is confirmed and reported to the AuthLib listeners (onNext). Resending asks
 * auth.validatePhone again in the same validation session.
 */
class PhoneVerificationPresenter(
    private val phoneMask: String,
    codeState: CodeState?,
    savedInstanceState: Bundle?,
    private var validationSid: String,
    step: VerifyStep,
    private val startForResult: (Intent, Int) -> Unit
) : BaseCodePresenter<PhoneVerificationHost>(codeState, savedInstanceState, step), PhoneVerificationView {

    /**
     * Null for any step other than ValidationStep, and in that case null is sent as the phone.
     */
    private val phone: String?
        get() = (verifyStep as? VerifyStep.ValidationStep)?.validationData?.phone

    override fun resendCode() {
        addDisposable(
            superappApi.auth.validatePhone(validationSid, phone, false, false)
                .withProgress()
                .subscribe({ info ->
                    validationSid = info.sid
                    // A server timeout of 0 or below falls back to CodeState.timeoutMillis. For
                    // example, 0 gives the default, while 60000 is kept.
                    updateCodeState(CodeState.RetryState(System.currentTimeMillis(), info.timeoutMillis.takeIf { it > 0 } ?: CodeState.timeoutMillis))
                    restartTimer()
                    refreshUi()
                }, { error -> onCodeConfirmError(validationSid, error) })
        )
    }

    override fun confirmCode(code: String) {
        // An AuthStep code is handled by the base presenter, not by sendCode here.
        if (verifyStep is VerifyStep.AuthStep) return super.confirmCode(code)
        addDisposable(
            superappApi.auth.sendCode(phone, validationSid, code, null, null, false, false)
                .withProgress()
                .subscribe({ response ->
                    if (verifyStep is VerifyStep.ValidationStep) {
                        onCodeConfirmed(response)
                    } else {
                        // Any step that is neither AuthStep nor ValidationStep ends here.
                        AuthLib.notifyCallbacks { it.onNext() }
                    }
                }, { error -> onCodeConfirmError(validationSid, error) })
        )
    }
}
