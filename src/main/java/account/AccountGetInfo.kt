/*
 * Works like AccountGetDetails but calls account.getInfo. It sends "app_id" and parses
 * AccountDetails from "response", which must be present or getJSONObject throws.
 */
package account

import account.dto.AccountDetails
import app.resolver.ApiRequest
import org.json.JSONObject

/** The account information for mini-app [userId] (the browser's id of the app): its sign, email and phone number. */
class AccountGetInfo(userId: Long) : ApiRequest<AccountDetails>("account.getInfo") {
    init {
        addParam("app_id", userId)
    }

    override fun parseResponse(responseJson: JSONObject): AccountDetails =
        AccountDetails.parse(responseJson.getJSONObject("response"))
}
