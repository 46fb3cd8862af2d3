package account.dto

import org.json.JSONObject

/**
 * The account's feature toggles (account.getToggles): each toggle name with whether it is on.
 */
data class ProfileResponse(val toggles: Map<String, Boolean>) {
    companion object {
        fun parse(json: JSONObject): ProfileResponse {
            val list = json.optJSONArray("toggles")
            val toggles = LinkedHashMap<String, Boolean>()
            if (list != null) {
                for (i in 0 until list.length()) {
                    val toggle = list.getJSONObject(i)
                    toggles[toggle.getString("name")] = toggle.optBoolean("enabled")
                }
            }
            return ProfileResponse(toggles)
        }
    }
}
