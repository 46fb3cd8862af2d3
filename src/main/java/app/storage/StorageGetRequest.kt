/*
 * Builds a storage.get call for the given keys, sending global as 1 or 0, and returns the
 * "response" array as is.
 */
package app.storage

import app.resolver.ApiRequest
import org.json.JSONArray
import org.json.JSONObject

class StorageGetRequest(keys: Array<String>, app_id: Long, global: Boolean) : ApiRequest<JSONArray>("storage.get") {
    init {
        putArray("keys", keys)
        putLong("app_id", app_id)
        putInt("global", if (global) 1 else 0)
    }

    override fun parseResponse(responseJson: JSONObject): JSONArray {
        return responseJson.getJSONArray("response")
    }
}
