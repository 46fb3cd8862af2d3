/*
 * Implements HttpApi by building an HttpRequest from the url, the HTTP method and the optional
 * params through the Factory builder. It then exposes the request as an Observable of JSONObject.
 */
package api

import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject
import http.HttpRequest

internal class DefaultHttpApi : HttpApi {
    // The id is not part of the request.
    override fun sendHttpRequest(id: Long, url: String, method: String, params: Map<String?, String?>?): Observable<JSONObject> {
        val build = HttpRequest.Factory.Companion.url(url).method(method).params(params).build()
        val observable = build.toObservable()
        return observable
    }
}
