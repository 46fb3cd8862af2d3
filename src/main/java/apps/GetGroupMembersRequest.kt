/*
 * Sends apps.getGroupMembers and wraps the inner response in GroupMembers. The offset is passed on
 * as a string.
 */
package apps

import app.request2.GroupMembers
import app.resolver.ApiRequest
import org.json.JSONObject

/** Members of community [groupId] of [type], from [offset] on. */
class GetGroupMembersRequest(groupId: Long, type: Int, offset: String) : ApiRequest<GroupMembers>("apps.getGroupMembers") {
    init {
        addParam("group_id", groupId)
        addParam("type", type)
        addParam("offset", offset)
    }

    /**
     * getJSONObject throws when the reply has no "response" object.
     */
    override fun parseResponse(responseJson: JSONObject): GroupMembers = GroupMembers(responseJson.getJSONObject("response"))
}
