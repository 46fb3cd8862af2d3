/*
 * Sends apps.isFavorite with app_id and reads a Boolean.
 */
package status

import app.resolver.ApiRequest
import org.json.JSONObject

/** Whether mini app [appId] is in the user's favourites. */
class StatusRequestB(appId: Long) : ApiRequest<Boolean>("apps.isFavorite") {
    init {
        addParam("app_id", appId)
    }

    /**
     * Same two shapes: is_favorite inside an object, or a bare response that must read as 1.
     */
    override fun parseResponse(responseJson: JSONObject): Boolean =
        responseJson.optJSONObject("response")?.optBoolean("is_favorite") ?: (responseJson.optInt("response") == 1)
}
