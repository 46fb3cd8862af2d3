package ui.progress

import gx.d_2

/**
 * Disposes the given subscription when the user cancels the dialog.
 */
internal class DisposeOnCancelListener(private val disposable: d_2) :
    (ProgressDialog2) -> Unit {
    override fun invoke(dialog: ProgressDialog2) {
        disposable.e()
    }
}
