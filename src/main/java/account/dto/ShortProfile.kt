/*
 * Parses the short profile answer. Every field is nullable, so an absent key can be told apart
 * from an empty or false value.
 */
package account.dto

import com.vk.dto.common.id.UserId
import org.json.JSONObject

/**
 * The signed-in user's short profile (account.getProfileShortInfo), as stored for the next start.
 */
data class ShortProfile(
    val firstName: String?,
    val lastName: String?,
    val phone: String?,
    val photo200: String?,
    val email: String?,
    val hasPassword: Boolean?,
    val userId: UserId?
) {
    companion object {
        /**
         * For example, {"id":42,"first_name":"A"} gives firstName "A", userId UserId(42) and null
         * for every other field. hasPassword is null only when "has_password" is absent. A
         * non-numeric "id" throws.
         */
        fun parse(json: JSONObject): ShortProfile = ShortProfile(
            firstName = json.optString("first_name", null),
            lastName = json.optString("last_name", null),
            phone = json.optString("phone", null),
            photo200 = json.optString("photo_200", null),
            email = json.optString("email", null),
            hasPassword = if (json.has("has_password")) json.optBoolean("has_password") else null,
            userId = if (json.has("id")) UserId(json.getLong("id")) else null
        )
    }
}
