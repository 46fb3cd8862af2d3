package account

import account.dto.AccountDetails
import app.resolver.ApiRequest
import org.json.JSONObject

/** The account information of user [userId]: its sign, email and phone number. */
class AccountGetInfo(userId: Long) : ApiRequest<AccountDetails>("account.getInfo") {
    init {
        addParam("user_id", userId)
    }

    override fun parseResponse(responseJson: JSONObject): AccountDetails =
        AccountDetails.parse(responseJson.getJSONObject("response"))
}
