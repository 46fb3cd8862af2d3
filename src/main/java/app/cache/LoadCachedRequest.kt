/*
 * Builds the apps.getCached request with the item type as its only parameter. It turns the
 * answer's "response" object into a CachedItem.
 */
package app.cache

import app.resolver.ApiRequest
import org.json.JSONObject

/** The cached item of [type], as the server keeps it. */
class LoadCachedRequest(type: Int) : ApiRequest<CachedItem>("apps.getCached") {
    init {
        addParam("type", type)
    }

    override fun parseResponse(responseJson: JSONObject): CachedItem = CachedItem(responseJson.getJSONObject("response"))
}
