/*
 * Story subscription parameters read from a JSON object.
 */
package app.webapp

import userid.UserIdUtils
import com.vk.dto.common.id.UserId
import org.json.JSONObject

data class SubscribeStoryParams(
    val storyOwnerId: UserId,
    val storyId: Int,
    val stickerId: Int,
    val accessKey: String?
) {
    companion object {
        /**
         * story_owner_id, story_id and sticker_id are required, and getLong or getInt throw
         * JSONException if they are missing, while access_key becomes null when it is absent.
         */
        fun fromJson(json: JSONObject) = SubscribeStoryParams(
            storyOwnerId = UserIdUtils.toUserId(json.getLong("story_owner_id")),
            storyId = json.getInt("story_id"),
            stickerId = json.getInt("sticker_id"),
            accessKey = json.optString("access_key", null)
        )
    }
}
