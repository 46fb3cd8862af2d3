/*
 * Builds a users.get API request for the given ids with a fixed field list, then parses the
 * response array into UserShortInfo objects in array order.
 */
package users

import com.vk.dto.common.id.UserId
import org.json.JSONObject
import app.resolver.ApiRequest
import app.users.UserShortInfo

class UsersGetRequest(userIds: List<UserId>) : ApiRequest<List<UserShortInfo>>("users.get") {
    init {
        // An empty list sends no user_ids parameter at all, while fields is always sent.
        if (userIds.isNotEmpty()) {
            addParam("user_ids", userIds.map { it.value })
        }
        addParam("fields", "id,first_name,last_name,sex,photo_200")
    }

    override fun parse(responseJson: JSONObject): List<UserShortInfo> {
        // getJSONArray throws JSONException if "response" is absent or is not an array.
        val response = responseJson.getJSONArray("response")
        return (0 until response.length()).map {
            UserShortInfo.CREATOR.fromJson(response.getJSONObject(it))
        }
    }
}
