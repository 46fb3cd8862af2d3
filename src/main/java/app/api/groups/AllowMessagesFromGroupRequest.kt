package app.api.groups

import app.model.IdentityState
import app.resolver.AckRequest
import app.util.CollectionUtils

/**
 * Sends the same intents twice, as JSON and as a list of subscribe ids, both derived from one
 * list.
 */
class AllowMessagesFromGroupRequest(
    appId: Long,
    groupId: Long,
    intents: List<IdentityState>,
    key: String?
) : AckRequest("messages.allowMessagesFromGroup") {
    init {
        addParam("app_id", appId)
        addParam("group_id", groupId)
        addParam("intents", IdentityState.toIntentsJson(intents))
        addParam("subscribe_ids", CollectionUtils.toArrayList(IdentityState.toSubscribeIds(intents)))
        addParam("key", key)
    }
}
