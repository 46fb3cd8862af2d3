/*
 * Asks apps.get for one app by id and parses the first item of response.items; a null ref adds no
 * ref parameter.
 */
package app.request2

import app.model.WebApiApplication
import app.resolver.ApiRequest
import org.json.JSONObject

/**
 * apps.get for one app: the first of the answer's items.
 */
class GetApp(appId: Long, ref: String?) : ApiRequest<WebApiApplication>("apps.get") {

    init {
        addParam("app_id", appId)
        addParam("ref", ref)
    }

    override fun parseResponse(responseJson: JSONObject): WebApiApplication {
        // An empty items array makes getJSONObject(0) throw a JSONException, which reaches the
        // caller unchanged.
        return WebApiApplication.parse(responseJson.getJSONObject("response").getJSONArray("items").getJSONObject(0))
    }
}
