/*
 * Wraps the token read from super_app_token; fromJson throws JSONException when that key is
 * missing.
 */
package auth

import org.json.JSONObject

data class ServiceContinuation(val superappToken: String) {
    companion object {
        fun fromJson(json: JSONObject): ServiceContinuation =
            ServiceContinuation(json.getString(KEY_SUPER_APP_TOKEN))

        private const val KEY_SUPER_APP_TOKEN = "super_app_token"
    }

    /**
     * The printed label differs from the class name.
     */
    override fun toString() = "VkAuthGetContinuationForServiceResponse(superappToken=$superappToken)"
}
