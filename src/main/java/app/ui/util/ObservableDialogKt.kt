/*
 * Adds a delayed progress dialog to Rx streams. On subscribe, a DialogController gets the
 * disposable and schedules the dialog after delay milliseconds. Completion, success, error or
 * disposal cancels it. Without an Activity the stream is returned unchanged. deferObservable
 * delays a callable until subscription.
 */
package app.ui.util

import android.app.Activity
import android.content.Context
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.Callable
import ui.progress.DialogController
import ui.progress.ProgressDialog2
import ui.progress.ProgressDialogWrapper

private fun <T : Any> callAsObservable(callable: Callable<T>): Observable<T> {
    return Observable.just(callable.call())
}

private fun dismissOnSubscribe(dialogHolder: DialogController) {
    dialogHolder.cancelPending()
}

/**
 * The disposable is handed to the controller before the dialog is scheduled.
 */
private fun showOnNext(dialogHolder: DialogController, delay: Long, it: Disposable) {
    dialogHolder.attachDisposable(it)
    dialogHolder.showAfter(delay)
}

/**
 * The emitted value is ignored; it only cancels the pending dialog.
 */
private fun dismissOnNext(dialogHolder: DialogController, value: Any?) {
    dialogHolder.cancelPending()
}

private fun dismissOnError(dialogHolder: DialogController, it: Throwable) {
    dialogHolder.cancelPending()
}

private fun dismissOnDispose(dialogHolder: DialogController) {
    dialogHolder.cancelPending()
}

fun <T : Any> deferObservable(callable: Callable<T>): Observable<T> {
    // defer runs the callable again on each subscription, and an exception from it reaches
    // subscribers as onError.
    return Observable.defer { callAsObservable(callable) }
}

fun <T : Any> Observable<T>.withDialog(
    context: Context?,
    delay: Long = 300,
    dialogProvider: (Activity) -> ProgressDialog2 = { ProgressDialogWrapper(it) }
): Observable<T> {
    // A null context, or one that does not wrap an Activity, leaves the stream unwrapped.
    val activity = context?.findActivity()
    return if (activity != null) {
        val dialogHolder = DialogController {
            dialogProvider.invoke(activity)
        }
        // Emissions do not cancel the dialog; only completion, error or disposal cancel it, so a
        // long stream keeps it pending.
        this
            .doOnSubscribe { showOnNext(dialogHolder, delay, it) }
            .doOnComplete { dismissOnSubscribe(dialogHolder) }
            .doOnError { dismissOnError(dialogHolder, it) }
            .doOnDispose { dismissOnDispose(dialogHolder) }
    } else this
}

private fun showOnNextSingle(dialogHolder: DialogController, delay: Long, disposable: Disposable) {
    dialogHolder.attachDisposable(disposable)
    dialogHolder.showAfter(delay)
}

private fun dismissOnErrorSingle(dialogHolder: DialogController, error: Throwable) {
    dialogHolder.cancelPending()
}

private fun dismissOnDisposeSingle(dialogHolder: DialogController) {
    dialogHolder.cancelPending()
}

fun <T : Any> Single<T>.withDialogSingle(
    context: Context?,
    delay: Long = 300,
    dialogProvider: (Activity) -> ProgressDialog2 = { ProgressDialogWrapper(it) }
): Single<T> {
    val activity = context?.findActivity()
    // Same as withDialog but for Single, with the dialog cancelled on success, error or dispose.
    return if (activity != null) {
        val dialogHolder = DialogController {
            dialogProvider.invoke(activity)
        }
        // Success goes through the same handler as the Observable's value handler and ignores the
        // value.
        this
            .doOnSubscribe { showOnNextSingle(dialogHolder, delay, it) }
            .doOnSuccess { dismissOnNext(dialogHolder, it) }
            .doOnError { dismissOnErrorSingle(dialogHolder, it) }
            .doOnDispose { dismissOnDisposeSingle(dialogHolder) }
    } else this
}
