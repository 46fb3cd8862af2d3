/*
 * Asks whether a group may message a user for the given intents, and parses the reply into a
 * GroupRoles holding the permission flag and the returned intents.
 */
package app.api.groups

import app.ext.toIntList
import app.ext.toStringList
import app.model.GroupIntent
import app.resolver.ApiRequest
import groupmodel.GroupRoles
import app.util.CollectionUtils
import com.vk.dto.common.id.UserId
import org.json.JSONObject

class IsMessagesFromGroupAllowedRequest(
    private val appId: Long,
    private val groupId: Long,
    private val userId: UserId,
    private val intents: List<GroupIntent>
) : ApiRequest<GroupRoles>("messages.isMessagesFromGroupAllowed") {
    init {
        addParam("app_id", appId)
        addParam("group_id", groupId)
        addParam("user_id", userId.value)
        addParam("intents", GroupIntent.toIntentsJson(intents))
        addParam("subscribe_ids", CollectionUtils.toArrayList(GroupIntent.toSubscribeIds(intents)))
    }

    override fun parseResponse(responseJson: JSONObject): GroupRoles {
        // Every read below tolerates nulls: a missing response object gives isAllowed false and
        // empty lists instead of throwing.
        val o = responseJson.optJSONObject("response")
        val isAllowed = o?.optInt("is_allowed") == 1
        val subIntentIds: List<String> =
            o?.optJSONArray("intents")?.toStringList() ?: emptyList()
        val subIntentsIds = o?.optJSONArray("subscribe_ids")?.toIntList() ?: emptyList()
        // String intents and numeric subscribe ids come back as two separate arrays, and
        // GroupIntent.merge combines them into the single list GroupRoles takes.
        return GroupRoles(isAllowed, GroupIntent.merge(subIntentIds, subIntentsIds))
    }
}
