/*
 * Builds an email.create request posting the username and, under ads_acceptance, the agreed flag.
 */
package app.request3

import app.resolver.ApiRequest
import emaildata.EmailResponse
import org.json.JSONObject

class CreateEmailRequest(username: String, agreed: Boolean) : ApiRequest<EmailResponse>("email.create") {
    init {
        postParam("username", username)
        postParam("ads_acceptance", agreed)
    }

    override fun parse(responseJson: JSONObject): EmailResponse {
        // A reply without a response object makes getJSONObject throw JSONException.
        return EmailResponse.parse(responseJson.getJSONObject("response"))
    }
}
