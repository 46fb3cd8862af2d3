/*
 * Asks apps.getEmbeddedUrl for an app and url, with an optional ref and owner, and parses the
 * response object into a WebAppEmbeddedUrl.
 */
package app.request2

import app.model.WebAppEmbeddedUrl
import app.resolver.ApiRequest
import org.json.JSONObject

class GetEmbeddedUrl(
    appId: Long,
    url: String,
    owner: Long = 0L,
    ref: String? = null
) : ApiRequest<WebAppEmbeddedUrl>("apps.getEmbeddedUrl") {

    init {
        putLong("app_id", appId)
        putString("url", url)
        // owner_id defaults to 0.
        putString("ref", ref)
        putLong("owner_id", owner)
    }

    override fun parseResponse(json: JSONObject): WebAppEmbeddedUrl {
        // A missing response object makes getJSONObject throw a JSONException.
        return WebAppEmbeddedUrl.parse(json.getJSONObject("response"))
    }
}
