/*
 * Sends a mini-app's payload for one user to groups.sendPayload with four params.
 */
package groups

import app.resolver.ApiRequest
import org.json.JSONObject

/** A mini app's payload for a community (the page's SendPayload call); true when accepted. */
class SendGroupsPayloadRequest(appId: Long, groupId: Long, payload: String, userId: Long) :
    ApiRequest<Boolean>("groups.sendPayload") {
    init {
        addParam("app_id", appId)
        addParam("group_id", groupId)
        addParam("payload", payload)
        addParam("user_id", userId)
    }

    /**
     * Only a response of exactly 1 counts as accepted; a missing or non-numeric response gives
     * false.
     */
    override fun parseResponse(responseJson: JSONObject): Boolean = responseJson.optInt("response") == 1
}
