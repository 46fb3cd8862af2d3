package app.ui.util

import android.app.Activity
import android.content.Context
import fx.Observable
import fx.s_2
import gx.Disposable
import java.util.concurrent.Callable
import ui.progress.DialogController
import ui.progress.ProgressDialog2
import ui.progress.ProgressDialogWrapper

private fun <T> callAsObservable(callable: Callable<T>): Observable<T> {
    // The callable runs when this is called; the defer call below postpones it until each
    // subscription.
    return Observable.just(callable.call())
}

private fun dismissOnSubscribe(dialogHolder: DialogController) {
    dialogHolder.cancelPending()
}

private fun showOnNext(dialogHolder: DialogController, delay: Long, it: Disposable) {
    dialogHolder.attachDisposable(it)
    dialogHolder.dismissAfter(delay)
}

private fun dismissOnNext(dialogHolder: DialogController, value: Any?) {
    dialogHolder.cancelPending()
}

private fun dismissOnError(dialogHolder: DialogController, it: Throwable) {
    dialogHolder.cancelPending()
}

private fun dismissOnDispose(dialogHolder: DialogController) {
    dialogHolder.cancelPending()
}

fun <T> deferObservable(callable: Callable<T>): Observable<T> {
    return Observable.defer { callAsObservable(callable) }
}

fun <T> Observable<T>.withDialog(
    context: Context?,
    delay: Long = 300,
    dialogProvider: (Activity) -> ProgressDialog2 = { ProgressDialogWrapper(it) }
): Observable<T> {
    // Without an activity, the source is returned unchanged and no dialog is shown.
    val activity = context?.findActivity()
    return if (activity != null) {
        val dialogHolder = DialogController {
            dialogProvider.invoke(activity)
        }
        // The subscription disposable is attached to the controller, and cancelPending runs on
        // each terminal path and on dispose.
        this
            .doOnSubscribe { showOnNext(dialogHolder, delay, it) }
            .s { dismissOnSubscribe(dialogHolder) }
            .doOnError { dismissOnError(dialogHolder, it) }
            .t { dismissOnDispose(dialogHolder) }
    } else this
}

private fun showOnNextSingle(dialogHolder: DialogController, delay: Long, disposable: Disposable) {
    dialogHolder.attachDisposable(disposable)
    dialogHolder.dismissAfter(delay)
}

private fun dismissOnErrorSingle(dialogHolder: DialogController, error: Throwable) {
    dialogHolder.cancelPending()
}

private fun dismissOnDisposeSingle(dialogHolder: DialogController) {
    dialogHolder.cancelPending()
}

fun <T> s_2<T>.withDialogSingle(
    context: Context?,
    delay: Long = 300,
    dialogProvider: (Activity) -> ProgressDialog2 = { ProgressDialogWrapper(it) }
): s_2<T> {
    val activity = context?.findActivity()
    // Same as withDialog but for s_2, with the dialog cancelled on success, error or dispose.
    return if (activity != null) {
        val dialogHolder = DialogController {
            dialogProvider.invoke(activity)
        }
        this
            .doOnSubscribe { showOnNextSingle(dialogHolder, delay, it) }
            .n { dismissOnNext(dialogHolder, it) }
            .doOnError { dismissOnErrorSingle(dialogHolder, it) }
            .k { dismissOnDisposeSingle(dialogHolder) }
    } else this
}
