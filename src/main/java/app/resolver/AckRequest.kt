/*
 * ApiRequest whose parsed result is always true, whatever the response JSON holds.
 */
package app.resolver

import org.json.JSONObject

open class AckRequest(method: String) : ApiRequest<Boolean>(method) {

    override fun parseResponse(responseJson: JSONObject) = true
}
