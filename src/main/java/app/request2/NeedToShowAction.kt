/*
 * Asks whether an action should be shown for an app, optionally for a url, and parses the response
 * object into a NeedActionResult.
 */
package app.request2

import app.resolver.ApiRequest
import org.json.JSONObject

class NeedToShowAction(
    appId: Long,
    appUrl: String?
) : ApiRequest<NeedActionResult>("apps.needToShowAction") {

    init {
        putLong("app_id", appId)
        appUrl?.let { url -> putString("url", url) }
    }

    override fun parseResponse(json: JSONObject): NeedActionResult {
        return NeedActionResult.parse(json.getJSONObject("response"))
    }
}
