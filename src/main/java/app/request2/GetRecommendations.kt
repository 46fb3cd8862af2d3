/*
 * Requests a page of recommended apps, with an optional platform and a ref source. It parses the
 * app object nested in each item into a WebApiApplication.
 */
package app.request2

import app.model.WebApiApplication
import app.resolver.ApiRequest
import org.json.JSONObject

class GetRecommendations(
    platform: String?,
    count: Int,
    offset: Int,
    appId: Int,
    source: String?
) : ApiRequest<List<WebApiApplication>>("apps.getRecommendations") {
    init {
        // platform is left out of the request when it is null.
        platform?.let { addStringParam("platform", it) }
        addIntParam("count", count)
        addIntParam("offset", offset)
        addIntParam("app_id", appId)
        addStringParam("ref", source)
    }

    override fun parseResponse(json: JSONObject): List<WebApiApplication> {
        val arr = json.getJSONObject("response").getJSONArray("items")
        val list = ArrayList<WebApiApplication>(arr.length())
        for (i in 0 until arr.length()) {
            // Items that are not objects are skipped, but an object without an app key throws.
            val item = arr.optJSONObject(i) ?: continue
            list.add(
                WebApiApplication.CREATOR.parse(
                    item.getJSONObject("app")
                )
            )
        }
        return list
    }
}
