/*
 * Calls account.getProfileInfo with the id sent as "app_id" and builds AccountDetails from the
 * "response" object. A missing "response" makes org.json's getJSONObject throw a JSONException.
 */
package account

import account.dto.AccountDetails
import app.resolver.ApiRequest
import org.json.JSONObject

/** The profile details for mini-app [userId] (the browser's id of the app): its sign, email and phone number. */
class AccountGetDetails(userId: Long) : ApiRequest<AccountDetails>("account.getProfileInfo") {
    init {
        addParam("app_id", userId)
    }

    override fun parseResponse(responseJson: JSONObject): AccountDetails =
        AccountDetails.parse(responseJson.getJSONObject("response"))
}
