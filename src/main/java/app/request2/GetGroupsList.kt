/*
 * Requests the groups list for an app id and parses each response item into an
 * AppsGroupsContainer.
 */
package app.request2

import app.model.AppsGroupsContainer
import app.resolver.ApiRequest
import org.json.JSONObject

class GetGroupsList(
    appId: Int
) : ApiRequest<List<AppsGroupsContainer>>("apps.getGroupsList") {
    init {
        addIntParam("app_id", appId)
    }

    override fun parseResponse(json: JSONObject): List<AppsGroupsContainer> {
        // A missing response or items key throws a JSONException instead of giving an empty list.
        val items = json.getJSONObject("response").getJSONArray("items")
        return List(items.length()) {
            AppsGroupsContainer.parse(items.getJSONObject(it))
        }
    }

}
