/*
 * Cancels HTTP calls by matching their URL path against the request's method name.
 */
package cancellation

import app.core.ApiConfig
import app.resolver.ApiRequest
import app.util.AppLog

/**
 * Stops what is left of a cancelable request once its observer has gone: the HTTP calls still
 * running for its method are cancelled.
 */
object RequestCanceller {

    fun cancel(request: ApiRequest<*>) {
        // Matching is by method path, so every running or queued call of the same method is
        // cancelled, including calls started by other requests.
        val path = "/method/" + request.getName()
        // runningCalls and queuedCalls return snapshots taken from the shared OkHttp client's
        // dispatcher.
        val dispatcher = ApiConfig.okHttpProvider().getClient().dispatcher
        (dispatcher.runningCalls() + dispatcher.queuedCalls())
            .filter { it.request().url.encodedPath == path }
            .forEach { it.cancel() }
    }

    /** A cancelled request's thread was interrupted. */
    fun onInterrupted() {
        // Only writes a debug log line.
        AppLog.logDebug("[RequestCanceller] request interrupted")
    }
}
