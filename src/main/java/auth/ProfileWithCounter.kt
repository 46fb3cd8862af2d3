/*
 * Parses a profile plus a notification counter, handing the nested profile object to
 * ProfileInfo.fromJson.
 */
package auth

import org.json.JSONObject

class ProfileWithCounter(val profile: ProfileInfo, val notificationCounter: Int) {
    companion object {
        fun fromJson(json: JSONObject): ProfileWithCounter {
            // getJSONObject throws if profile is missing, while an absent notification_counter
            // becomes -1.
            val profile = json.getJSONObject(KEY_PROFILE)
            return ProfileWithCounter(
                ProfileInfo.fromJson(profile),
                json.optInt(KEY_NOTIFICATION_COUNTER, -1)
            )
        }

        private const val KEY_PROFILE = "profile"
        private const val KEY_NOTIFICATION_COUNTER = "notification_counter"
    }
}
