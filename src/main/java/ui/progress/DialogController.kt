/*
 * Owns a progress dialog that is created, shown and dismissed through a main-looper Handler.
 */
package ui.progress

import android.os.Handler
import android.os.Looper
import app.util.LogDispatcher
import app.util.MainThread
import io.reactivex.rxjava3.disposables.Disposable

/**
 * showAfter delays the show. cancelPending drops anything still queued on the handler and then
 * posts a dismissal that clears the dialog, so later show or attach calls do nothing.
 * attachDisposable makes a user cancel dispose a running subscription.
 */
class DialogController(dialogProvider: () -> ProgressDialog2) {

    /**
     * Stays null until the provider runs on the UI thread and again after dismissal. Every use is
     * null-safe.
     */
    private var dialog: ProgressDialog2? = null

    private val h = Handler(Looper.getMainLooper())

    init {
        MainThread.runOnUiThread(h) { dialog = dialogProvider() }
    }

    private fun dismissSafely() {
        try {
            // Errors from dismiss are swallowed, and the reference is cleared in every case.
            dialog?.dismiss()
        } catch (ignored: Exception) {
        }
        dialog = null
    }

    /**
     * Returns the Boolean from post, or Unit if an exception was logged.
     */
    fun cancelPending(): Any {
        return try {
            // This removes every pending callback on h, including a delayed show.
            h.removeCallbacksAndMessages(null)
            h.post {
                dismissSafely()
            }
        } catch (ex: Exception) {
            LogDispatcher.logException(ex)
        }
    }

    fun attachDisposable(disposable: Disposable) {
        MainThread.runOnUiThread(h) {
            dialog?.setOnCancelListener(DisposeOnCancelListener(disposable))
        }
    }

    private fun showDialog() {
        dialog?.show()
    }

    fun showAfter(millis: Long) {
        try {
            MainThread.postDelayed({ showDialog() }, millis, h)
        } catch (ex: Exception) {
            LogDispatcher.logException(ex)
        }
    }
}
