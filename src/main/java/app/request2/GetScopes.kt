/*
 * Fetches the scopes of the given type and returns a map from scope name to title. Each item goes
 * through ScopeItem.parse, which drops items that lack both fields, and the rest are keyed by
 * name.
 */
package app.request2

import app.resolver.ApiRequest
import org.json.JSONObject

class GetScopes(
    type: String
) : ApiRequest<Map<String, String>>("apps.getScopes") {
    init {
        addStringParam("type", type)
    }

    override fun parseResponse(json: JSONObject): Map<String, String> {
        val arr = json.getJSONObject("response").getJSONArray("items")

        return List(arr.length()) {
            ScopeItem.Parser.parse(arr.getJSONObject(it))
        }.filterNotNull().associate { Pair(it.name, it.title) }
    }

    class ScopeItem(
        val name: String,
        val title: String
    ) {
        companion object Parser {
            // Items with neither a name nor a title are skipped
            fun parse(json: JSONObject): ScopeItem? {
                val name = json.optString("name")
                val title = json.optString("title")
                return if (name.isEmpty() && title.isEmpty()) {
                    null
                } else {
                    // An item with only a name or only a title is still kept.
                    ScopeItem(name, title)
                }
            }
        }
    }
}
