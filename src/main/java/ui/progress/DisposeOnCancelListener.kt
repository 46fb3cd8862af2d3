/*
 * Adapts a Disposable into a dialog cancel listener that disposes it and ignores the dialog.
 */
package ui.progress

import io.reactivex.rxjava3.disposables.Disposable

internal class DisposeOnCancelListener(private val disposable: Disposable) :
    (ProgressDialog2) -> Unit {
    override fun invoke(dialog: ProgressDialog2) {
        disposable.dispose()
    }
}
