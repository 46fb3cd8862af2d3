/*
 * Requests one group's profile by id with a fixed field list and turns the first entry of the
 * reply into a SnackbarMessage.
 */
package app.api.groups

import app.resolver.ApiRequest
import groupmodel.SnackbarMessage
import org.json.JSONObject

class GetGroupByIdRequest(groupId: Long) : ApiRequest<SnackbarMessage>("groups.getById") {
    init {
        addParam("group_id", groupId)
        addParam(
            "fields",
            "id,name,screen_name,is_closed,type,is_member,description,members_count,photo_50,photo_100,photo_200"
        )
    }

    override fun parseResponse(responseJson: JSONObject): SnackbarMessage {
        // Only index 0 of response.groups is read; an empty array or a missing key makes the
        // org.json getters throw.
        return SnackbarMessage.CREATOR.fromJson(
            responseJson.getJSONObject("response").getJSONArray("groups").get(0) as JSONObject)
    }
}
