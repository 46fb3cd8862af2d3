/*
 * Fetches one page of the invite-type friends list for the given id, asking for extended user
 * fields, and parses the items into UserShortInfo objects.
 */
package app.request2

import app.resolver.ApiRequest
import app.users.UserShortInfo
import org.json.JSONObject

class GetFriendsList(
    id: Long,
    offset: Int,
    count: Int
) : ApiRequest<List<UserShortInfo>>("apps.getFriendsList") {

    init {
        addLongParam("id", id)
        addStringParam("type", "invite")
        addIntParam("count", count)
        addIntParam("offset", offset)
        addIntParam("extended", 1)
        addStringParam("fields", "id,first_name,last_name,sex,photo_200")
    }

    override fun parseResponse(json: JSONObject): List<UserShortInfo> {
        // A missing response object or items array yields an empty list rather than an error.
        val response = json.optJSONObject("response") ?: return emptyList()
        val items = response.optJSONArray("items") ?: return emptyList()
        val list = ArrayList<UserShortInfo>(items.length())
        for (i in 0 until items.length()) {
            val user = UserShortInfo.CREATOR.fromJson(items.getJSONObject(i))
            // Entries that fromJson turns into null are dropped, so the list can be shorter than
            // the page.
            if (user != null) {
                list.add(user)
            }
        }

        return list
    }
}
