/*
 * Wraps a blocking ApiCall in an RxJava Observable that emits one result and then completes, or
 * emits an error instead. toObservable runs the call on whichever thread subscribes.
 * toObservableOnMain moves that work to the IO scheduler and delivers results on the main thread,
 * and observe is the short form with every option left at its default. The CancellableTask is
 * given the emitter before the call and loses it once the call has ended, on success or failure.
 */
package app.request

import app.core.AppContext
import app.resolver.ApiRequest
import app.resolver.CancellableTask
import app.util.LogDispatcher
import calls.ApiCall
import cancellation.RequestCanceller
import api.ApiException2 as ApiResponseException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException

fun <R : Any> ApiCall<R>.toObservableOnMain(
    apiManager: AppContext,
    threadHolder: CancellableTask? = null,
    method: String = "",
    cancelable: Boolean = false,
    request: ApiRequest<R>? = null
): Observable<R> {
    // When no CancellableTask is passed, a new one is made here, so the caller holds no reference
    // to it.
    return toObservable(apiManager, threadHolder ?: CancellableTask(), method, cancelable, request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

fun <R : Any> ApiCall<R>.toObservable(
    apiManager: AppContext,
    threadHolder: CancellableTask,
    method: String,
    cancelable: Boolean,
    request: ApiRequest<R>?
): Observable<R> {
    return Observable.create<R> { emitter ->
        threadHolder.attach(emitter)
        @Suppress("TooGenericExceptionCaught")
        try {
            // ApiResponseException is caught first so that it passes through unchanged. Any other
            // IOException is logged and replaced by a network error built from the host and the
            // method name.
            val result = try {
                execute(apiManager)
            } catch (e: ApiResponseException) {
                throw e
            } catch (e: IOException) {
                LogDispatcher.logException(e)
                throw ApiRequest.networkError(apiManager.network.getHost(), method)
            }
            threadHolder.detach(emitter)
            // If the subscriber has already disposed, the result is dropped and nothing is
            // emitted.
            if (!emitter.isDisposed) {
                emitter.onNext(result)
                emitter.onComplete()
            }
        } catch (e: Throwable) {
            threadHolder.detach(emitter)
            // tryOnError does not throw when the emitter is already disposed, so the cancel steps
            // below still run.
            emitter.tryOnError(e)
            // For a cancelable call that has a request, RequestCanceller is told to cancel that
            // request on any failure.
            if (cancelable && request != null) {
                RequestCanceller.cancel(request)
            }
            // An InterruptedException is passed to onInterrupted only when the call was cancelable
            // and the subscriber has already disposed.
            if (emitter.isDisposed && cancelable) {
                if (e is InterruptedException) {
                    RequestCanceller.onInterrupted()
                }
            }
        } finally {
            // Clears the thread's interrupt flag so that the IO thread is not left interrupted for
            // the next task it runs.
            Thread.interrupted()
        }
    }
}

/** Runs the call on the IO scheduler and answers on the main thread. */
fun <R : Any> ApiCall<R>.observe(apiManager: AppContext): Observable<R> = toObservableOnMain(apiManager)
