/*
 * Builds an OkHttp POST from an HttpUrlPostCall and runs it synchronously. The JSON body goes to a
 * ResponseHandler, whose result or exception becomes the caller's.
 */
package executor

import app.core.ApiConfig
import app.core.AppContext
import auth.model.RequestContext
import handlers.ResponseHandler
import http.HttpUrlPostCall
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Posts a call to the OAuth host on the calling thread, again after a failed connection up to the
 * call's retry count, and hands the JSON answer to the handler.
 */
object RequestExecutor {

    @JvmStatic
    fun execute(manager: AppContext, call: HttpUrlPostCall, handler: ResponseHandler): RequestContext {
        val client = ApiConfig.okHttpProvider().getClient().let {
            // A positive timeout builds a client derived from the shared one; 0 or less keeps the
            // shared client as it is.
            if (call.timeoutMs > 0) it.newBuilder().callTimeout(call.timeoutMs, TimeUnit.MILLISECONDS).build() else it
        }
        var attempt = 0
        while (true) {
            // The request is rebuilt on each attempt from the call's URL, body and headers.
            val request = Request.Builder()
                .url(call.url)
                .post(call.requestBody)
                .apply { call.customHeaders.forEach { header(it.key, it.value) } }
                .build()
            val text = try {
                client.newCall(request).execute().use { it.body?.string().orEmpty() }
            } catch (e: IOException) {
                // Only IOException is retried. With retryCountOnBackendError 2 there are up to
                // three attempts, and the third failure is rethrown.
                if (attempt++ < call.retryCountOnBackendError) continue
                throw e
            }
            // An empty body becomes an empty string, which JSONObject rejects with a
            // JSONException; that exception is not retried.
            return handler.handle(JSONObject(text))
        }
    }
}
