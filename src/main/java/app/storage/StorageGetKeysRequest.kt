/*
 * Builds a storage.getKeys call from app id, scope, offset and count. It returns the "response"
 * array unparsed, and getJSONArray throws JSONException if that field is missing or not an array.
 */
package app.storage

import app.resolver.ApiRequest
import org.json.JSONArray
import org.json.JSONObject

class StorageGetKeysRequest(app_id: Long, global: Boolean, offset: Int, count: Int) : ApiRequest<JSONArray>("storage.getKeys") {
    init {
        putLong("app_id", app_id)
        putInt("global", if (global) 1 else 0)
        putInt("offset", offset)
        putInt("count", count)
    }

    override fun parseResponse(responseJson: JSONObject): JSONArray {
        return responseJson.getJSONArray("response")
    }
}
