/*
 * API request for a cached page that sends type and force_refresh. It wraps the answer's
 * "response" object in a CachedPage; getJSONObject throws JSONException when that key is missing.
 */
package app.cache

import app.resolver.ApiRequest
import org.json.JSONObject

/** The cached page of [type]; [forceRefresh] asks the server to rebuild it. */
class LoadCachedPageRequest(type: Int, forceRefresh: Boolean) : ApiRequest<CachedPage>("apps.getCachedPage") {
    init {
        addParam("type", type)
        addParam("force_refresh", forceRefresh)
    }

    override fun parseResponse(responseJson: JSONObject): CachedPage = CachedPage(responseJson.getJSONObject("response"))
}
