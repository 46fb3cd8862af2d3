/*
 * Sends groups.leave for one group and reports success only when the reply's response equals 1.
 */
package app.api.groups

import app.resolver.ApiRequest
import org.json.JSONObject

class LeaveGroupRequest(groupId: Long) : ApiRequest<Boolean>("groups.leave") {
    init {
        addParam("group_id", groupId)
    }

    override fun parseResponse(responseJson: JSONObject): Boolean {
        return responseJson.getInt("response") == 1
    }
}
