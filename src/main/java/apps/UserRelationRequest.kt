/*
 * Builds one of two Boolean calls through a private constructor that fixes the method name:
 * apps.report about one user, or apps.inviteFriends for a list of users. Both read a response of 1
 * as success.
 */
package apps

import app.resolver.ApiRequest
import com.vk.dto.common.id.UserId
import org.json.JSONObject

/** A request about other users of a mini app: a report on one user, or invitations to friends. */
class UserRelationRequest private constructor(method: String) : ApiRequest<Boolean>(method) {

    /** Reports user [userId] of mini app [appId] with a [comment] and [reason]. */
    constructor(appId: Long, userId: UserId, comment: String, reason: String) : this("apps.report") {
        addParam("app_id", appId)
        addParam("user_id", userId.value)
        addParam("comment", comment)
        addParam("reason", reason)
    }

    /** Invites [friends] to mini app [appId]. */
    constructor(appId: Long, friends: List<UserId>) : this("apps.inviteFriends") {
        addParam("app_id", appId)
        // Each UserId is sent as its raw value, and the whole list goes as one parameter.
        addParam("user_ids", friends.map { it.value })
    }

    override fun parseResponse(responseJson: JSONObject): Boolean = responseJson.optInt("response") == 1
}
