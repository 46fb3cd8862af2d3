/*
 * Describes one permission scope an app asks for, parsed from JSON with a required name.
 */
package auth

import org.json.JSONObject

data class AppScope(val name: String, val title: String, val description: String?) {
    override fun toString(): String {
        return "VkAuthAppScope(name=$name, title=$title, description=$description)"
    }

    companion object {
        fun parse(json: JSONObject): AppScope {
            return AppScope(
                    json.getString("name"),
                    json.optString("title"),
                    json.optString("description").takeIf { !it.isNullOrBlank() })
        }
    }
}
