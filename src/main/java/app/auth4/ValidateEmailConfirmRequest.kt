/*
 * Sends a session id and code to auth.validateEmailConfirm and parses the reply together with that
 * same sid.
 */
package app.auth4

import auth.ConfirmResponse
import org.json.JSONObject

class ValidateEmailConfirmRequest(
    private val sid: String,
    code: String,
    signed: Boolean
) : AuthRequest<ConfirmResponse>("auth.validateEmailConfirm") {
    init {
        addStringParam("sid", sid)
        addStringParam("code", code)
        setSigned(signed)
        // Signs again once sid, code and the signed flag are set; the base constructor's sign()
        // ran before they existed.
        sign()
    }

    override fun parseResponse(responseJson: JSONObject): ConfirmResponse {
        val response = responseJson.getJSONObject("response")
        return ConfirmResponse.parse(response, sid)
    }
}
