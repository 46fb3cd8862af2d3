/*
 * Sends identity.getCard with no parameters and hands the whole response object to AccountSettings
 * to parse.
 */
package identity.request

import app.identity.model.AccountSettings
import app.resolver.ApiRequest
import org.json.JSONObject

class GetCardRequest : ApiRequest<AccountSettings>("identity.getCard") {
    override fun parse(responseJson: JSONObject): AccountSettings =
            responseJson.getJSONObject("response")
                    .let { AccountSettings(it) }

}
