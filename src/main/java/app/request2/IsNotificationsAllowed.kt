/*
 * Asks whether notifications are allowed for an app. A missing response object or is_allowed flag
 * yields false.
 */
package app.request2

import app.resolver.ApiRequest
import org.json.JSONObject

class IsNotificationsAllowed(
    appId: Long
) : ApiRequest<Boolean>("apps.isNotificationsAllowed") {
    init {
        addLongParam("app_id", appId)
    }

    override fun parseResponse(json: JSONObject): Boolean {
        return json.optJSONObject("response")?.optBoolean("is_allowed") ?: false
    }
}
