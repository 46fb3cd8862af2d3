/*
 * Sends apps.getWidgetPreview with all four parameters, which are required, and returns the inner
 * response object without parsing it.
 */
package apps

import app.resolver.ApiRequest
import org.json.JSONObject

/**
 * Runs a community widget's code for app [appId] in community [groupId] and answers the widget's
 * data, as the widget preview shows it.
 */
class GetAccessToken(groupId: Long, appId: Long, code: String, type: String) :
    ApiRequest<JSONObject>("apps.getWidgetPreview") {
    init {
        addParam("group_id", groupId)
        addParam("app_id", appId)
        addParam("code", code)
        addParam("type", type)
    }

    /**
     * getJSONObject throws a JSONException when "response" is missing.
     */
    override fun parseResponse(responseJson: JSONObject): JSONObject = responseJson.getJSONObject("response")
}
