/*
 * Builds the apps.checkAllowedScopes call from an app id and a scopes string. It turns the
 * response array of scope/allowed objects into a map from scope name to flag, and a missing array
 * gives an empty map.
 */
package app.request2

import app.resolver.ApiRequest
import org.json.JSONObject

class CheckAllowedScopes(
    appId: Long,
    scopes: String
) : ApiRequest<Map<String, Boolean>>("apps.checkAllowedScopes") {
    init {
        addLongParam("app_id", appId)
        addStringParam("scopes", scopes)
    }

    override fun parseResponse(json: JSONObject): Map<String, Boolean> {
        return json.optJSONArray("response")?.let {
                array ->
            val pairs = ArrayList<Pair<String, Boolean>>(array.length())
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.let{item ->
                    pairs.add(Pair(item.getString("scope"), item.getBoolean("allowed")))
                }
            }
            // If a scope appears twice, the later flag wins.
            pairs.associate { it }
        } ?: mapOf()
    }

}
