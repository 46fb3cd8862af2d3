/*
 * Builds an apps.allowNotifications call carrying app_id, and reads it as true only when the
 * response field is exactly 1.
 */
package apps

import app.resolver.ApiRequest
import org.json.JSONObject

/** Allows mini app [appId] to send the user notifications. */
class IsVerified(appId: Long) : ApiRequest<Boolean>("apps.allowNotifications") {
    init {
        addParam("app_id", appId)
    }

    override fun parseResponse(responseJson: JSONObject): Boolean = responseJson.optInt("response") == 1
}
