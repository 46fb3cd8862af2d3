/*
 * Sends apps.getSettings and parses the inner response object into AppSettings.
 */
package apps

import app.model.AppSettings
import app.resolver.ApiRequest
import org.json.JSONObject

/** The settings (order) [key] of mini app [appId], of [version] when given. */
class GetAppSettings(appId: Long, key: String, version: Int?) : ApiRequest<AppSettings>("apps.getSettings") {
    init {
        addParam("app_id", appId)
        addParam("key", key)
        // The version parameter is added only when it is non-null.
        if (version != null) addParam("version", version)
    }

    override fun parseResponse(responseJson: JSONObject): AppSettings =
        AppSettings.parse(responseJson.getJSONObject("response"))
}
