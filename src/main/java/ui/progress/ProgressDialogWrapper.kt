/*
 * Adapts the platform ProgressDialog to ProgressDialog2, setting its message from a string
 * resource along with its cancel behaviour.
 */
package ui.progress

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import androidx.annotation.StringRes
import app.config.AppConfig
import app.util.MainThread

/**
 * show and dismiss go through DialogHelper, which runs them on the UI thread and logs their
 * exceptions instead of throwing. The cancel listener receives this wrapper rather than the
 * platform dialog.
 */
class ProgressDialogWrapper(
    context: Context,
    @StringRes stringRes: Int = AppConfig.DEFAULT_MESSAGE_RES,
    cancelable: Boolean = true,
    canceledOnTouchOutside: Boolean = false
) : ProgressDialog2 {

    private val dialog: ProgressDialog = ProgressDialog(context).apply {
        // Uses the dialog's own context to resolve the string.
        setMessage(this.context.getString(stringRes))
        setCancelable(cancelable)
        setCanceledOnTouchOutside(canceledOnTouchOutside)
    }

    override fun show() {
        DialogHelper.showDialog(dialog)
    }

    override fun setOnCancelListener(listener: (ProgressDialog2) -> Unit) {
        // The platform DialogInterface is dropped, and the listener receives the wrapper.
        dialog.setOnCancelListener { notifyCancel(listener, this, it) }
    }

    override fun dismiss() {
        DialogHelper.dismissDialog(dialog)
    }

    private fun notifyCancel(
        listener: (ProgressDialog2) -> Unit,
        wrapper: ProgressDialogWrapper,
        di: DialogInterface
    ) {
        listener(wrapper)
    }

    /**
     * A named companion object, so DialogHelper.showDialog and DialogHelper.dismissDialog resolve
     * to these methods.
     */
    companion object DialogHelper {
        fun dismissDialog(dialog: Dialog?) {
            // A null dialog is ignored.
            if (dialog == null) return
            MainThread.runOnUiThread {
                try {
                    dialog.dismiss()
                } catch (e1: Exception) {
                    // A null message is logged as an empty string. Because this refers to the
                    // companion, the tag is the companion's class name.
                    Log.e(this::class.java.canonicalName, e1.message ?:"")
                }
            }
        }

        fun showDialog(dialog: Dialog?) {
            if (dialog == null) return
            MainThread.runOnUiThread {
                try {
                    dialog.show()
                } catch (e1: Exception) {
                    Log.e(this::class.java.canonicalName, e1.message ?:"")
                }
            }
        }
    }
}
