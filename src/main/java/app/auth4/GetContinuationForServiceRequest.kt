/*
 * Calls auth.getContinuationForService with the app id and the silent token, its uuid and the
 * phone validation sid, all of which may be null. It then builds a ServiceContinuation from the
 * response object.
 */
package app.auth4

import auth.ServiceContinuation
import app.resolver.ApiRequest
import org.json.JSONObject

/**
 * API call for auth.getContinuationForService method
 */
class GetContinuationForServiceRequest(appId: Int, silentToken: String?, silentTokenUuid: String?, phoneValidationSid: String?) : ApiRequest<ServiceContinuation>("auth.getContinuationForService") {

    init {
        addIntParam("app_id", appId)
        addStringParam("silent_token", silentToken)
        addStringParam("silent_token_uuid", silentTokenUuid)
        addStringParam("phone_validation_sid", phoneValidationSid)
        // prepare() runs only after every parameter has been added.
        prepare()
    }

    override fun parseResponse(responseJson: JSONObject): ServiceContinuation {
        val response = responseJson.getJSONObject("response")
        return ServiceContinuation.fromJson(response)
    }
}
