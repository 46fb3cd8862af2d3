/*
 * Calls identity.getCard with no parameters and wraps the "response" object in AccountSettings,
 * whose constructor does the parsing. A missing "response" throws.
 */
package account

import app.identity.model.AccountSettings
import app.resolver.ApiRequest
import org.json.JSONObject

/** The signed-in user's identity card: phones, emails, addresses and their limits. */
class AccountGetSettings : ApiRequest<AccountSettings>("identity.getCard") {
    override fun parseResponse(responseJson: JSONObject): AccountSettings =
        AccountSettings(responseJson.getJSONObject("response"))
}
