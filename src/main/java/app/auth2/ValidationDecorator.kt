/*
 * Wraps a ValidationHandler and passes every call through unchanged except captcha checks, which
 * it also reports and publishes. For a captcha it first pushes an empty outcome to captchaQueue
 * and opens the captcha screen on the UI thread. It then lets the wrapped handler run with a
 * callback that forwards the answer, reports success or cancellation, and publishes the outcome.
 */
package app.auth2

import api.ApiException2
import app.core.AppContext
import app.core.ValidationHandler
import app.valvato.ValueRelay
import app.tracking.AuthEvents
import app.util.MainThread

class ValidationDecorator(private val decorated: ValidationHandler) : ValidationHandler {

    companion object {
        val captchaQueue: ValueRelay<AuthOutcome> = ValueRelay()
    }

    override fun validateUrl(validationUrl: String, cb: ValidationHandler.Callback<ValidationHandler.ValidationResult>) {
        decorated.validateUrl(validationUrl, cb)
    }

    override fun confirmAction(confirmationText: String, cb: ValidationHandler.Callback<Boolean>) {
        decorated.confirmAction(confirmationText, cb)
    }

    @Throws(ApiException2::class)
    override fun handleError(ex: ApiException2, apiManager: AppContext) {
        decorated.handleError(ex, apiManager)
    }

    override fun validateCaptcha(img: String, cb: ValidationHandler.Callback<String>) {
        // When it wraps another decorator, only the inner one reports, so events are not sent
        // twice.
        if(decorated is ValidationDecorator){
            decorated.validateCaptcha(img, cb)
            return
        }
        captchaQueue.accept(AuthOutcome.Empty)
        MainThread.runOnUiThread { AuthEvents.showCaptchaScreen() }
        val options = cb.options
        decorated.validateCaptcha(img, object : ValidationHandler.Callback<String>(options) {
            override fun onCancel() {
                cb.onCancel()
                AuthEvents.reportCaptchaCheck(false)
                // A cancelled captcha is published as a message with null, and an answered one
                // with its text.
                captchaQueue.accept(AuthOutcome.Message2(null))
            }
            override fun onResult(value: String) {
                cb.onResult(value)
                AuthEvents.reportCaptchaCheck(true)
                captchaQueue.accept(AuthOutcome.Message2(value))
            }
        })
    }
}
