/*
 * Turns the "toggles" array into two maps keyed by toggle name, both in the server's order.
 */
package account.dto

import org.json.JSONObject

/**
 * The account's feature toggles (account.getToggles): each toggle name with whether it is on, and
 * the values of those that carry one.
 */
data class ProfileResponse(val toggles: Map<String, Boolean>, val values: Map<String, String> = emptyMap()) {
    companion object {
        fun parse(json: JSONObject): ProfileResponse {
            val list = json.optJSONArray("toggles")
            val toggles = LinkedHashMap<String, Boolean>()
            val values = LinkedHashMap<String, String>()
            // Without a "toggles" array both maps stay empty. For example,
            // [{"name":"a","enabled":true,"value":"x"},{"name":"b"}] gives toggles {a=true,
            // b=false} and values {a=x}.
            if (list != null) {
                for (i in 0 until list.length()) {
                    val toggle = list.getJSONObject(i)
                    // A missing "enabled" reads as false. When a name repeats, the last entry
                    // wins. Each element must be an object with a "name", or parsing throws.
                    toggles[toggle.getString("name")] = toggle.optBoolean("enabled")
                    if (toggle.has("value")) values[toggle.getString("name")] = toggle.getString("value")
                }
            }
            return ProfileResponse(toggles, values)
        }
    }
}
