package app.request

import app.core.AppContext
import app.resolver.ApiRequest
import app.resolver.CancellableTask
import app.util.LogDispatcher
import ay.a_2
import calls.ApiCall
import cancellation.RequestCanceller
import api.ApiException2 as ApiResponseException
import ex.c_2
import fx.Observable
import java.io.IOException

/**
 * Wraps toObservable with scheduler switches; a fresh CancellableTask is used when no holder is
 * given.
 */
fun <R> ApiCall<R>.toObservableOnMain(
    apiManager: AppContext,
    threadHolder: CancellableTask? = null,
    method: String = "",
    cancelable: Boolean = false,
    request: ApiRequest<R>? = null
): Observable<R> {
    return toObservable(apiManager, threadHolder ?: CancellableTask(), method, cancelable, request)
        .i0(a_2.c())
        .V(c_2.e())
}

fun <R> ApiCall<R>.toObservable(
    apiManager: AppContext,
    threadHolder: CancellableTask,
    method: String,
    cancelable: Boolean,
    request: ApiRequest<R>?
): Observable<R> {
    return Observable.j<R> { emitter ->
        threadHolder.attach(emitter)
        @Suppress("TooGenericExceptionCaught")
        try {
            // ApiResponseException is rethrown unchanged, and only IOException is logged and
            // turned into a network error for the current host.
            val result = try {
                execute(apiManager)
            } catch (e: ApiResponseException) {
                throw e
            } catch (e: IOException) {
                LogDispatcher.logException(e)
                throw ApiRequest.networkError(apiManager.network.getHost(), method)
            }
            // The emitter is detached before emitting so the holder no longer tracks a finished
            // call.
            threadHolder.detach(emitter)
            // Nothing is emitted once the emitter is disposed.
            if (!emitter.d()) {
                emitter.c(result)
                emitter.a()
            }
        } catch (e: Throwable) {
            threadHolder.detach(emitter)
            emitter.f(e)
            // Only a cancelable call with a known request is passed to RequestCanceller on
            // failure.
            if (cancelable && request != null) {
                RequestCanceller.cancel(request)
            }
            // The interrupt callback runs only when a cancelable emitter was already disposed and
            // the failure was an interruption.
            if (emitter.d() && cancelable) {
                if (e is InterruptedException) {
                    RequestCanceller.onInterrupted()
                }
            }
        } finally {
            // Clears the thread's interrupt flag so a cancelled call does not leave the pooled
            // thread interrupted.
            Thread.interrupted()
        }
    }
}
