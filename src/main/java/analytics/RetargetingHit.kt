/*
 * Builds an ads.retargetingHit request from pixel parameters and returns the server's success
 * flag.
 */
package analytics

import api.PixelApi
import app.resolver.ApiRequest
import org.json.JSONObject

internal class RetargetingHit(params: PixelApi.RetargetingHitParams) :
    ApiRequest<Boolean>("ads.retargetingHit") {

    init {
        addParam("pixel_code", params.baseParams.code)
        // The pixel code and the event are always sent; every parameter added after this is sent
        // only when non-null.
        addParam("event", params.event)
        params.baseParams.httpRef?.let { addParam("http_ref", it) }
        // The ids are widened to Long and sent as long parameters.
        params.baseParams.appId?.let { addLongParam("app_id", it.toLong()) }
        params.targetGroupId?.let { addLongParam("target_group_id", it.toLong()) }
        params.priceListId?.let { addLongParam("price_list_id", it.toLong()) }
        params.productsEvent?.let { addParam("products_event", it) }
        params.productsParams?.let { addParam("products_params", it) }
    }

    override fun parseResponse(responseJson: JSONObject): Boolean {
        // Throws through org.json if "response" or its "success" key is absent.
        return responseJson.getJSONObject("response").getBoolean("success")
    }
}
