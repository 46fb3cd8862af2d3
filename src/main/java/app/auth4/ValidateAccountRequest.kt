/*
 * Sends a login to auth.validateAccount and parses the reply's "response" object into a
 * ValidateAccountResponse; if that object is missing, getJSONObject throws.
 */
package app.auth4

import auth.ValidateAccountResponse
import org.json.JSONObject

class ValidateAccountRequest(
    login: String
) : AuthRequest<ValidateAccountResponse>("auth.validateAccount") {
    init {
        addStringParam("login", login)
    }

    override fun parseResponse(responseJson: JSONObject): ValidateAccountResponse {
        val response = responseJson.getJSONObject("response")
        return ValidateAccountResponse.fromJson(response)
    }
}
