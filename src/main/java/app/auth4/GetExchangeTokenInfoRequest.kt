package app.auth4

import auth.ProfileWithCounter
import org.json.JSONObject

/**
 * [AuthRequest] for auth.getExchangeTokenInfo method
 */
class GetExchangeTokenInfoRequest(exchangeToken: String, targetAppId: Int) : AuthRequest<ProfileWithCounter>("auth.getExchangeTokenInfo") {

    init {
        addParam("exchange_token", exchangeToken)
        addIntParam("target_app_id", targetAppId)
        prepare()
        // The POST flag is set after prepare(), so it takes effect only if the method is read when the
        // request is sent.
        setPostRequest(true)
    }

    override fun parseResponse(responseJson: JSONObject): ProfileWithCounter {
        val response = responseJson.getJSONObject("response")
        return ProfileWithCounter.fromJson(response)
    }
}
