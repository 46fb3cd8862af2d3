/*
 * Sends apps.addToMenu and reports the result as a Boolean.
 */
package apps

import app.resolver.ApiRequest
import org.json.JSONObject

/** Adds mini app [appId] to the user's favourites. */
class IsClosed(appId: Long) : ApiRequest<Boolean>("apps.addToMenu") {
    init {
        addParam("app_id", appId)
    }

    /**
     * True only when response is 1; a missing or other value reads as false.
     */
    override fun parseResponse(responseJson: JSONObject): Boolean = responseJson.optInt("response") == 1
}
