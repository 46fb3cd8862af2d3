/*
 * Sends the phone, sid, optional code, validation session or token, and the skip-password flag to
 * auth.validatePhoneConfirm, then parses the reply with the sid.
 */
package app.auth4

import auth.ConfirmResponse
import org.json.JSONObject

class ValidatePhoneConfirmRequest(
    phone: String?,
    sid: String,
    code: String?,
    validateSession: String?,
    validateToken: String?,
    signed: Boolean,
    canSkipPassword: Boolean
) : AuthRequest<ConfirmResponse>("auth.validatePhoneConfirm") {
    /**
     * The sid is kept as a property so that parseResponse can pass it to ConfirmResponse.parse.
     */
    private var sid: String = sid
    init {
        addStringParam("phone", phone)
        addStringParam("sid", sid)
        // A null code, session or token is left out entirely rather than sent.
        code?.let { addStringParam("code", it) }
        validateSession?.let { addStringParam("validate_session", it) }
        validateToken?.let { addStringParam("validate_token", it) }
        addBooleanParam("can_skip_password", canSkipPassword)
        setSigned(signed)
    }

    override fun parseResponse(responseJson: JSONObject): ConfirmResponse {
        val response = responseJson.getJSONObject("response")
        return ConfirmResponse.parse(response, sid)
    }
}
