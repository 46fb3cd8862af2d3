/*
 * Contract the validation presenter uses to wrap requests in progress UI and to show dialogs and
 * errors. The default showError sends a mapped error to a toast or an error dialog, depending on
 * its isToast flag.
 */
package phonevalidation

import app.auth.VkErrorMapper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

interface ValidationView {
    fun <T : Any> bindSingle(single: Single<T>): Single<T>
    fun <T : Any> bindObservable(observable: Observable<T>): Observable<T>
    fun showError(error: VkErrorMapper.VkError) {
        if (error.isToast) {
            showToast(error.text)
        } else {
            showErrorDialog(error.text)
        }
    }
    fun showValidationDialog(negativeButtonText: String, metaInfo: ValidationDialogMetaInfo)
    fun showErrorDialog(message: String)
    fun showToast(message: String)
}
