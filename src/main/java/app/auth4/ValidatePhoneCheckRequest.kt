/*
 * Calls auth.validatePhoneCheck on ApiRequest directly rather than on AuthRequest, adding its
 * flags and analytics values, then signing it and marking it POST.
 */
package app.auth4

import auth.ValidatePhoneCheckResponse
import app.auth3.AnalyticsParams
import app.resolver.ApiRequest
import org.json.JSONObject

class ValidatePhoneCheckRequest(
    isAuth: Boolean,
    appId: Long?
) : ApiRequest<ValidatePhoneCheckResponse>("auth.validatePhoneCheck") {
    init {
        addBooleanParam("is_auth", isAuth)
        if (appId != null) {
            addLongParam("app_id", appId)
        }
        // Analytics values go in through addRawStringParam here, unlike the addStringParam that
        // AuthRequest uses.
        AnalyticsParams().params.forEach { addRawStringParam(it.first, it.second) }
        sign()
        setPostRequest(true)
    }

    override fun parseResponse(responseJson: JSONObject): ValidatePhoneCheckResponse {
        val response = responseJson.getJSONObject("response")
        return ValidatePhoneCheckResponse.parse(response)
    }
}
