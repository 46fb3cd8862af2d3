/*
 * Operations the phone validation view calls: start a check, handle its result, and act on the
 * confirm, phone, decline or cancel choice from the dialog.
 */
package phonevalidation

import app.phone.verification.VerificationInfo

interface ValidationPresenter {
    fun confirmWithSid(metaInfo: ValidationDialogMetaInfo)
    fun cancelValidation(metaInfo: ValidationDialogMetaInfo)
    fun validatePhone(fromViewCall: Boolean, userId: Long?, validationFromDeepLink: Boolean)
    fun validateWithPhone(metaInfo: ValidationDialogMetaInfo)
    fun handleResult(response: VerificationInfo, hasProgress: Boolean)
    fun declineValidation(metaInfo: ValidationDialogMetaInfo)
}
