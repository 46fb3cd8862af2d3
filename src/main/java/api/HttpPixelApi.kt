/*
 * Sends analytics pixel hits. The raw pixel call builds a URL from the pixel config's URL builder,
 * adds every map entry as a query parameter, and enqueues a GET on the shared OkHttp client
 * through the Firebase Performance wrapper. The asynchronous OkHttp callback then feeds the
 * response body, or the failure, into an RxJava emitter. Retargeting and conversion hits skip this
 * path: they are request objects turned into Observables by the core toObservable helper.
 */
package api

import app.info.AppInfo
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import analytics.ConversionHit
import analytics.RetargetingHit
import core.toObservable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import java.io.IOException

open class HttpPixelApi : PixelApi {

    /**
     * Build the pixel request and enqueue it on the OkHttp client
     *
     * @param params map of params
     * @param emitter callback to inform on completion
     */
    private fun enqueueRequest(params: Map<String, String>, emitter: ObservableEmitter<String>) {
        val builder = AppInfo.pixelConfig().newUrlBuilder()
        // Each entry becomes one query parameter, in the map's iteration order. An empty map
        // leaves the base URL unchanged.
        for ((key, value) in params) {
            builder.addQueryParameter(key, value)
        }
        val url = builder.build()
        val request = Request.Builder()
            .url(url)
            .build()
        // The client comes from the shared API config, so its interceptors and timeouts apply to
        // pixel calls too.
        val call = AppInfo.apiConfig().okHttpProvider().client().newCall(request)
        // Enqueue is asynchronous, so the callbacks run on an OkHttp thread rather than the
        // subscriber's thread.
        FirebasePerfOkHttpClient.enqueue(call, object : Callback {
            override fun onResponse(call: Call, response: Response) {
                try {
                    // A missing body makes the !! throw, and the catch sends that to onError.
                    // string() reads the whole body into memory.
                    emitter.onNext(response.body!!.string())
                    emitter.onComplete()
                } catch (throwable: Throwable) {
                    emitter.onError(throwable)
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                emitter.onError(e)
            }
        })
    }

    override fun sendPixelRequest(params: Map<String, String>): Observable<String> {
        // Each subscription runs create again, so every subscriber sends its own HTTP request.
        return Observable.create { emitter ->
            enqueueRequest(params, emitter)
        }
    }

    override fun sendRetargeting(params: PixelApi.RetargetingHitParams): Observable<Boolean> {
        return RetargetingHit(params).toObservable()
    }

    override fun sendConversion(params: PixelApi.ConversionHitParams): Observable<Boolean> {
        return ConversionHit(params).toObservable()
    }
}
