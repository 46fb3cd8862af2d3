/*
 * Builds a messages.allowMessagesFromGroup call; every parameter is fixed in the constructor, so
 * the request keeps no state of its own afterwards.
 */
package app.api.groups

import app.model.GroupIntent
import app.resolver.AckRequest
import app.util.CollectionUtils

class AllowMessagesFromGroupRequest(
    appId: Long,
    groupId: Long,
    intents: List<GroupIntent>,
    key: String?
) : AckRequest("messages.allowMessagesFromGroup") {
    init {
        addParam("app_id", appId)
        addParam("group_id", groupId)
        // The same intents list feeds both this JSON and the subscribe ids on the next line.
        addParam("intents", GroupIntent.toIntentsJson(intents))
        addParam("subscribe_ids", CollectionUtils.toArrayList(GroupIntent.toSubscribeIds(intents)))
        addParam("key", key)
    }
}
