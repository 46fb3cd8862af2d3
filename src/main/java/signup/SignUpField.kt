/*
 * Maps the server's field names to enum values; the JSON carries key, not the enum name.
 */
package signup

import org.json.JSONArray

/**
 * A field that a sign-up asks for; key is its name in the server's "signup_fields".
 */
enum class SignUpField(val key: String) {
    NAME("name"),
    FIRST_LAST_NAME("first_last_name"),
    GENDER("gender"),
    BIRTHDAY("birthday"),
    AVATAR("avatar"),
    PASSWORD("password");

    companion object {
        /** Every field, in sign-up order. */
        fun defaultFields(): List<SignUpField> = values().toList()

        /** Unknown names are skipped; a missing array gives null. */
        fun parseList(json: JSONArray?): List<SignUpField>? {
            if (json == null) return null
            // Order and duplicates follow the array: ["gender", "x", "name"] gives GENDER, NAME,
            // and an empty array gives an empty list.
            return (0 until json.length()).mapNotNull { i -> values().firstOrNull { it.key == json.optString(i) } }
        }
    }
}
