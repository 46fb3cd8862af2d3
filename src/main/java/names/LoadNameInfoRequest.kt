/*
 * Loads a mini app's permission data through apps.getPermissions.
 */
package names

import app.model.AppPermissions
import app.resolver.ApiRequest
import org.json.JSONObject

/** The permissions the user gave mini app [appId], with its terms and privacy links. */
class LoadNameInfoRequest(appId: Long) : ApiRequest<AppPermissions>("apps.getPermissions") {
    init {
        addParam("app_id", appId)
    }

    /**
     * Throws a JSONException when the answer has no "response" object.
     */
    override fun parseResponse(responseJson: JSONObject): AppPermissions =
        AppPermissions.parse(responseJson.getJSONObject("response"))
}
