/*
 * Calls auth.getAppScopes and parses each element of response.items into an AppScope, keeping the
 * array order.
 */
package app.auth4

import auth.AppScope
import org.json.JSONObject

/**
 * API call for auth.getAppScopes method
 */
class GetAppScopesRequest : AuthRequest<List<AppScope>>("auth.getAppScopes") {

    override fun parseResponse(responseJson: JSONObject): List<AppScope> {
        val scopes = mutableListOf<AppScope>()
        // A missing response or items key makes org.json throw a JSONException.
        val items = responseJson.getJSONObject("response").getJSONArray("items")
        for (i in 0 until items.length()) {
            val o = items.getJSONObject(i)
            scopes.add(AppScope.parse(o))
        }
        return scopes
    }

}
