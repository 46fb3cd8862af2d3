/*
 * Builds a utils.resolveScreenName request for one screen name and turns the response into a
 * ScreenNameResult, returning ScreenNameResult.unknown() if parsing fails in any way.
 */
package app.net

import app.resolver.ApiRequest
import org.json.JSONObject
import pq.ScreenNameResult

internal class ResolveScreenNameRequest internal constructor(screenName: String) :
    ApiRequest<ScreenNameResult>("utils.resolveScreenName") {
    init {
        addParam("screen_name", screenName)
    }

    override fun parse(responseJson: JSONObject): ScreenNameResult {
        return try {
            val response: JSONObject = responseJson.getJSONObject("response")
            // object_id and type are required, while group_id uses optLong's default when absent.
            // A missing required field throws and lands in the catch.
            ScreenNameResult(
                response.getLong("object_id"),
                response.optLong("group_id"),
                response.getString("type")
            )
        } catch (t: Throwable) {
            ScreenNameResult.unknown()
        }
    }
}
