/*
 * Sends apps.getAppStatus with the app id and type, and wraps the inner response object in
 * AppStatusInfo.
 */
package apps

import app.request2.AppStatusResponse
import app.resolver.ApiRequest
import org.json.JSONObject

/** The status of mini app [appId] for [type]. */
class GetAppStatus(appId: Int, type: Int) : ApiRequest<AppStatusResponse.AppStatusInfo>("apps.getAppStatus") {
    init {
        addParam("app_id", appId)
        addParam("type", type)
    }

    /**
     * getJSONObject throws when the reply has no "response" object.
     */
    override fun parseResponse(responseJson: JSONObject): AppStatusResponse.AppStatusInfo =
        AppStatusResponse.AppStatusInfo(responseJson.getJSONObject("response"))
}
