/*
 * Declares one call that sends an HTTP request and yields JSONObject results.
 */
package api

import io.reactivex.rxjava3.core.Observable
import org.json.JSONObject

interface HttpApi {
    fun sendHttpRequest(id: Long, url: String, method: String, params: Map<String?, String?>?): Observable<JSONObject>
}
