/*
 * Calls apps.setName for a mini app.
 */
package names

import app.resolver.ApiRequest
import org.json.JSONObject

/** Sets the name under which the user appears in mini app [appId]. */
class SetNameRequest(appId: Long, name: String) : ApiRequest<Boolean>("apps.setName") {
    init {
        addParam("app_id", appId)
        addParam("name", name)
    }

    /**
     * True only when "response" is 1; a missing or non-numeric value reads as 0, which gives
     * false.
     */
    override fun parseResponse(responseJson: JSONObject): Boolean = responseJson.optInt("response") == 1
}
