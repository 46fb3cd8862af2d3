/*
 * Pairs an app package with an optional SHA-256 value parsed from JSON.
 */
package auth

import org.json.JSONObject

data class JalsaVelProvider(val appPackage: String, val appSha: String?) {
    override fun toString() = "VkAuthJalsaVelProvider(appPackage=$appPackage, appSha=$appSha)"

    companion object {
        /**
         * getString throws JSONException when pkg or sha256 is absent, so appSha built here is
         * never null.
         */
        fun fromJson(json: JSONObject): JalsaVelProvider =
            JalsaVelProvider(json.getString("pkg"), json.getString("sha256"))
    }
}
