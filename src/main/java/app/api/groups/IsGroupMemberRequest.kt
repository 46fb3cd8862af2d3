/*
 * Asks whether a user belongs to a group and reads the reply as a boolean.
 */
package app.api.groups

import app.resolver.ApiRequest
import com.vk.dto.common.id.UserId
import org.json.JSONObject

class IsGroupMemberRequest(groupId: Long, userId: UserId) : ApiRequest<Boolean>("groups.isMember") {
    init {
        addParam("group_id", groupId)
        addParam("user_id", userId.value)
    }

    override fun parseResponse(responseJson: JSONObject): Boolean {
        // optInt yields 0 when response is absent or not numeric, so anything but 1 means false.
        return responseJson.optInt("response") == 1
    }
}
