/*
 * Builds an email.canCreate request that posts the username and parses the reply's response object
 * into an EmailResponse.
 */
package app.request3

import app.resolver.ApiRequest
import emaildata.EmailResponse
import org.json.JSONObject

class CanCreateEmailRequest(username: String) : ApiRequest<EmailResponse>("email.canCreate") {
    init {
        postParam("username", username)
    }

    override fun parse(responseJson: JSONObject): EmailResponse {
        // getJSONObject throws JSONException when the response key is missing or not an object.
        return EmailResponse.parse(responseJson.getJSONObject("response"))
    }
}
