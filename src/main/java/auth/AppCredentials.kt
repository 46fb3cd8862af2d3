/*
 * Holds the session data an app receives after authentication: an access token with its lifetime
 * in seconds, a uuid and the user's profile fields. parse is the only way the shown code builds
 * one from a JSON object, and the data class adds value equality and copy.
 */
package auth

import org.json.JSONObject

data class AppCredentials(
    val token: String,
    val ttlSeconds: Int,
    val uuid: String,
    val firstName: String,
    val lastName: String,
    val phone: String?,
    val photo50: String?,
    val photo100: String?,
    val photo200: String?,
    val serviceInfo: String?,
) {
    override fun toString(): String {
        return "VkAuthAppCredentials(token=$token, ttlSeconds=$ttlSeconds, uuid=$uuid, firstName=$firstName" +
                ", lastName=$lastName, phone=$phone, photo50=$photo50, photo100=$photo100, photo200=$photo200" +
                ", serviceInfo=$serviceInfo)"
    }

    companion object {
        /**
         * Only token and uuid are required and throw JSONException when absent; a missing ttl
         * becomes 0 and missing names become empty strings.
         */
        fun parse(json: JSONObject): AppCredentials {
            return AppCredentials(
                    json.getString("token"),
                    json.optInt("ttl", 0),
                    json.getString("uuid"),
                    json.optString("first_name", ""),
                    json.optString("last_name", ""),
                    json.optString("phone", null),
                    json.optString("photo_50", null),
                    json.optString("photo_100", null),
                    json.optString("photo_200", null),
                    json.optString("service_info", null))
        }
    }
}
