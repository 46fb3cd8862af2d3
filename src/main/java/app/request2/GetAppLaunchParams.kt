/*
 * Requests launch parameters for a mini app with a referer, and hands the response object to
 * AppLaunchParams.create.
 */
package app.request2

import app.model.AppLaunchParams
import app.resolver.ApiRequest
import org.json.JSONObject

class GetAppLaunchParams(
    miniAppId: Long,
    referer: String,
    groupId: Long?
) : ApiRequest<AppLaunchParams>("apps.getAppLaunchParams") {
    init {
        putLong("mini_app_id", miniAppId)
        putString("referer", referer)
        // group_id is sent only when a group id is given.
        groupId?.let { putLong("group_id", it) }
    }

    override fun parseResponse(json: JSONObject): AppLaunchParams {
        return AppLaunchParams.create(json.getJSONObject("response"))
    }
}
