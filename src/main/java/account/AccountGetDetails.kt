package account

import account.dto.AccountDetails
import app.resolver.ApiRequest
import org.json.JSONObject

/** The profile details of user [userId]: its sign, email and phone number. */
class AccountGetDetails(userId: Long) : ApiRequest<AccountDetails>("account.getProfileInfo") {
    init {
        addParam("user_id", userId)
    }

    override fun parseResponse(responseJson: JSONObject): AccountDetails =
        AccountDetails.parse(responseJson.getJSONObject("response"))
}
