/*
 * Requests an app leaderboard and joins its entries with the user profiles sent in the same
 * response. Profiles are indexed by user id first, then each entry is built by
 * LeaderboardEntry.CREATOR.fromJson with that map.
 */
package app.request2

import app.model.LeaderboardEntry
import app.resolver.ApiRequest
import app.users.UserShortInfo
import com.vk.dto.common.id.UserId
import org.json.JSONObject

class GetLeaderboard(
    appId: Long,
    global: Int,
    userResult: Int
) : ApiRequest<List<LeaderboardEntry>>("apps.getLeaderboardByApp") {

    init {
        addIntParam("global", global)
        addIntParam("user_result", userResult)
        addLongParam("app_id", appId)
    }

    override fun parseResponse(json: JSONObject): List<LeaderboardEntry> {
        val response = json.getJSONObject("response")

        val items = response.optJSONArray("items") ?: return emptyList()
        // If either the items or the profiles array is absent, an empty list is returned, even
        // when the other is present.
        val profilesJson = response.optJSONArray("profiles") ?: return emptyList()

        // Profiles keyed by user id, so entries can be matched to their users
        val profiles = LinkedHashMap<UserId, UserShortInfo>()
        for (i in 0 until profilesJson.length()) {
            // Profile elements that are not objects are skipped, and a later profile with the same
            // id replaces the earlier one.
            val profileJson = profilesJson.get(i) as? JSONObject ?: continue
            val profile = UserShortInfo.CREATOR.fromJson(profileJson)
            profiles[profile.id] = profile
        }

        return List(items.length()) {
            LeaderboardEntry.CREATOR.fromJson(items.getJSONObject(it), profiles)
        }
    }
}
