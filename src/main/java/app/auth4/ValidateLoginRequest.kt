/*
 * Sends a login, an optional sid and a source to auth.validateLogin and parses the response object
 * into a ValidateLoginResponse.
 */
package app.auth4

import auth.ValidateLoginResponse
import org.json.JSONObject

class ValidateLoginRequest(
    login: String,
    sid: String?,
    source: String
) : AuthRequest<ValidateLoginResponse>("auth.validateLogin") {
    /**
     * These params are added after the base constructor has already called sign().
     */
    init {
        addStringParam("login", login)
        addStringParam("sid", sid)
        addStringParam("source", source)
    }

    override fun parseResponse(responseJson: JSONObject): ValidateLoginResponse {
        val response = responseJson.getJSONObject("response")
        return ValidateLoginResponse.fromJson(response)
    }
}
