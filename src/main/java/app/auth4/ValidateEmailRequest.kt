/*
 * Calls auth.validateEmail for a session id and returns the sid string from the reply's response
 * object.
 */
package app.auth4

import org.json.JSONObject

class ValidateEmailRequest(
    sid: String,
    signed: Boolean
) : AuthRequest<String>("auth.validateEmail") {
    init {
        addStringParam("sid", sid)
        setSigned(signed)
        sign()
    }

    override fun parseResponse(responseJson: JSONObject): String {
        return responseJson.getJSONObject("response").getString("sid")
    }
}
