/*
 * Extends the browser view contract with permission, activity-result, message and dismissal hooks,
 * and its presenter repeats showMessage and dismiss while narrowing view to this type.
 */
package browser.bridge

import android.content.Intent

interface BrowserResultView : BrowserView {
    fun onPermissionsGranted(callback: Function0<Unit>)
    fun handleActivityResult(resultCode: Int, intent: Intent?)
    fun showMessage(message: String)
    fun dismiss()

    interface BrowserResultPresenter : BrowserView.BrowserPresenter {
        override val view: BrowserResultView
        fun showMessage(message: String)
        fun dismiss()
    }
}
