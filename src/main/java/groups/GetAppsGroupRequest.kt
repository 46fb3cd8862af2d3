/*
 * Asks groups.getById for one community with exactly the fields that AppsGroup.parse reads.
 */
package groups

import app.resolver.ApiRequest
import org.json.JSONObject

/** groups.getById for one community, answered as the AppsGroup it describes. */
class GetAppsGroupRequest(groupId: Long) : ApiRequest<AppsGroup>("groups.getById") {
    init {
        addParam("group_id", groupId)
        addParam("fields", "id,name,screen_name,is_closed,type,is_member")
    }

    /**
     * Takes the first entry of response.groups; a missing or empty array throws JSONException.
     */
    override fun parseResponse(responseJson: JSONObject): AppsGroup =
        AppsGroup.parse(responseJson.getJSONObject("response").getJSONArray("groups").getJSONObject(0))
}
