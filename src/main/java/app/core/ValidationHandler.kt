/*
 * The contract between the request runner and the host for checks that need the user. Each
 * question is answered asynchronously through a Callback that carries the question's options.
 */
package app.core

import api.ApiException2

/**
 * What the request runner asks the host when an answer needs the user: a validation page, a
 * confirmation, a captcha; and what it hands over of a failed answer.
 */
interface ValidationHandler {

    /** The answer of one question; [options] are those the question came with. */
    abstract class Callback<T>(val options: Map<String, String>? = null) {
        abstract fun onResult(value: T)
        abstract fun onCancel()
    }

    /** The outcome of a validation page. */
    class ValidationResult

    fun validateUrl(validationUrl: String, cb: Callback<ValidationResult>)

    fun confirmAction(confirmationText: String, cb: Callback<Boolean>)

    /**
     * Declared to throw ApiException2, so callers must be ready for the error to come back out of
     * it.
     */
    @Throws(ApiException2::class)
    fun handleError(ex: ApiException2, apiManager: AppContext)

    /** The captcha image at [img]; the typed text is the result. */
    fun validateCaptcha(img: String, cb: Callback<String>)
}
