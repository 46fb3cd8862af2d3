/*
 * Builds an apps.setGroupFlag call for one app in one community and sends flag under the key
 * enabled. Only a response of 1 counts as success.
 */
package apps

import app.resolver.ApiRequest
import org.json.JSONObject

/** Turns flag of mini app [appId] in community [groupId] on or off. */
class SetGroupsFlag(appId: Long, groupId: Long, flag: Boolean) : ApiRequest<Boolean>("apps.setGroupFlag") {
    init {
        addParam("app_id", appId)
        addParam("group_id", groupId)
        addParam("enabled", flag)
    }

    override fun parseResponse(responseJson: JSONObject): Boolean = responseJson.optInt("response") == 1
}
