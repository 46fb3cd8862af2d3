/*
 * Sends apps.isMessagesAllowed with app_id and reads a Boolean.
 */
package status

import app.resolver.ApiRequest
import org.json.JSONObject

/** Whether the user allowed mini app [appId] to send messages. */
class StatusRequestA(appId: Long) : ApiRequest<Boolean>("apps.isMessagesAllowed") {
    init {
        addParam("app_id", appId)
    }

    /**
     * An object response gives its is_allowed flag, which is false if absent; any other response
     * is true only when it reads as 1.
     */
    override fun parseResponse(responseJson: JSONObject): Boolean =
        responseJson.optJSONObject("response")?.optBoolean("is_allowed") ?: (responseJson.optInt("response") == 1)
}
