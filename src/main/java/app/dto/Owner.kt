/*
 * Parses article authors from user or group JSON into one type, which tells them apart by the sign
 * of the id.
 */
package app.dto

import org.json.JSONObject

/**
 * The author of an article: a user (positive id) or a community (negative id), with its name
 * and photo.
 */
class Owner(val id: Long, val name: String, val photo: String?) {
    companion object {
        /**
         * Empty name parts are dropped before joining, so a user with only a first name gets no
         * trailing space. A missing photo_100 gives null.
         */
        fun parseUser(json: JSONObject): Owner = Owner(
            json.getLong("id"),
            listOf(json.optString("first_name"), json.optString("last_name")).filter { it.isNotEmpty() }.joinToString(" "),
            json.optString("photo_100", null)
        )

        /**
         * Negates the id, so group 10 becomes owner -10.
         */
        fun parseGroup(json: JSONObject): Owner = Owner(-json.getLong("id"), json.optString("name"), json.optString("photo_100", null))
    }
}
