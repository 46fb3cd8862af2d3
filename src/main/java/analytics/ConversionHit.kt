/*
 * Builds an ads.conversionHit request from pixel parameters and reports the server's success flag.
 */
package analytics

import api.PixelApi
import app.resolver.ApiRequest
import org.json.JSONObject

internal class ConversionHit(params: PixelApi.ConversionHitParams) :
    ApiRequest<Boolean>("ads.conversionHit") {

    init {
        addParam("pixel_code", params.baseParams.code)
        // Optional fields are sent only when non-null.
        params.baseParams.httpRef?.let { addParam("http_ref", it) }
        params.baseParams.appId?.let { addLongParam("app_id", it.toLong()) }
        params.conversionEvent?.let { addParam("conversion_event", it) }
        // The value goes through Float before becoming text, so 3 is sent as "3.0" and 12.5 as
        // "12.5".
        params.conversionValue?.let { addParam("conversion_value", it.toFloat().toString()) }
    }

    override fun parseResponse(responseJson: JSONObject): Boolean {
        // With org.json, getJSONObject and getBoolean throw if "response" or "success" is missing,
        // rather than returning false.
        return responseJson.getJSONObject("response").getBoolean("success")
    }
}
