/*
 * Shows a recoverable failure's message under a fixed title and runs exactly one of the two
 * callbacks.
 */
package auth.flow

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.auth2.AuthPhoneResult
import auth.errors.RecoverableException
import auth.resources.R

/**
 * Shows a failure the user can recover from (an action the server asks for) in a dialog: OK runs
 * [onConfirm], closing the dialog any other way runs [onDismiss].
 */
internal class ErrorDialogHelper(private val activity: Activity) {

    fun show(
        error: RecoverableException,
        authMetaInfo: AuthPhoneResult,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit
    ) {
        // The dismiss listener also runs after the OK button closes the dialog, so confirmed keeps
        // onDismiss from following onConfirm.
        var confirmed = false
        AlertDialog.Builder(activity)
            .setTitle(R.string.auth_error)
            .setMessage(error.message)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                confirmed = true
                onConfirm()
            }
            .setOnDismissListener { if (!confirmed) onDismiss() }
            .show()
    }
}
