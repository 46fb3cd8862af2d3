package signup

import org.json.JSONArray

/**
 * A piece of the profile that sign-up asks for; the server lists them as "signup_fields".
 */
enum class SignUpField(val value: String) {
    NAME("name"),
    FIRST_LAST_NAME("first_last_name"),
    GENDER("gender"),
    BIRTHDAY("birthday"),
    AVATAR("avatar"),
    PASSWORD("password");

    companion object {
        fun defaultFields(): List<SignUpField> = listOf(FIRST_LAST_NAME, GENDER, BIRTHDAY, PASSWORD)

        /** Unknown names are skipped; a null array gives null. */
        fun parseList(json: JSONArray?): List<SignUpField>? {
            json ?: return null
            return (0 until json.length()).mapNotNull { i -> values().firstOrNull { it.value == json.optString(i) } }
        }
    }
}
