/*
 * Sends apps.denyNotifications and reports the result as a Boolean.
 */
package apps

import app.resolver.ApiRequest
import org.json.JSONObject

/** Stops mini app [appId] from sending the user notifications. */
class IsHidden(appId: Long) : ApiRequest<Boolean>("apps.denyNotifications") {
    init {
        addParam("app_id", appId)
    }

    /**
     * True only when response is 1; optInt gives 0 when response is missing, so that reads as
     * false.
     */
    override fun parseResponse(responseJson: JSONObject): Boolean = responseJson.optInt("response") == 1
}
