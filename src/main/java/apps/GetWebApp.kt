/*
 * Sends apps.get and parses the first app in the response's items.
 */
package apps

import app.model.WebApiApplication
import app.resolver.ApiRequest
import org.json.JSONObject

/** apps.get for mini app [appId], with the pay parameters when given. */
class GetWebApp(appId: Long, payParams: String?) : ApiRequest<WebApiApplication>("apps.get") {
    init {
        addParam("app_id", appId)
        addParam("pay_params", payParams)
    }

    /**
     * An empty items array throws a JSONException instead of returning null.
     */
    override fun parseResponse(responseJson: JSONObject): WebApiApplication =
        WebApiApplication.parse(responseJson.getJSONObject("response").getJSONArray("items").getJSONObject(0))
}
