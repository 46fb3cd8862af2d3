/*
 * ApiRequest that ignores the response body and always yields true.
 */
package app.resolver

import org.json.JSONObject

open class BooleanRequest(method: String) : ApiRequest<Boolean>(method) {
    override fun parseResponse(responseJson: JSONObject): Boolean {
        return true
    }
}
