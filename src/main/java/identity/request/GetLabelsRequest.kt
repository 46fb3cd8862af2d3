/*
 * Asks identity.getLabels for the labels of the given type and returns them as a list.
 */
package identity.request

import app.identity.model.WebIdentityLabel
import app.resolver.ApiRequest
import org.json.JSONObject

class GetLabelsRequest(type: String) : ApiRequest<List<WebIdentityLabel>>("identity.getLabels") {
    init {
        putString("type", type)
    }

    /**
     * Each element of the response array becomes one WebIdentityLabel, in order, and an empty
     * array yields an empty list.
     */
    override fun parse(responseJson: JSONObject): ArrayList<WebIdentityLabel> {
        val response = responseJson.getJSONArray("response")
        val res = ArrayList<WebIdentityLabel>()
        for(id in 0 until response.length()) {
            res.add(WebIdentityLabel(response.getJSONObject(id)))
        }
        return res
    }
}
