/*
 * Calls auth.validatePhoneInfo for a phone and sid on plain ApiRequest, so it sets the signed flag
 * and POST itself before signing, then parses the reply into a ValidatePhoneInfo.
 */
package app.auth4

import auth.ValidatePhoneInfo
import app.resolver.ApiRequest
import org.json.JSONObject

class ValidatePhoneInfoRequest(
    sid: String,
    phone: String,
    signed: Boolean
) : ApiRequest<ValidatePhoneInfo>("auth.validatePhoneInfo") {
    init {
        addStringParam("phone", phone)
        addStringParam("sid", sid)
        setSigned(signed)
        setPostRequest(true)
        sign()
    }

    override fun parseResponse(responseJson: JSONObject): ValidatePhoneInfo {
        val response = responseJson.getJSONObject("response")
        return ValidatePhoneInfo.parse(response)
    }
}
