/*
 * Builds a /token request with the exchange_token grant for one saved account. Only a client id is
 * passed to OAuthRequest, without a secret.
 */
package app.auth4

import app.core.DeviceInfo
import auth.model.RequestContext
import api.ApiResponse
import com.vk.dto.common.id.UserId

/**
 * Signs [userId] in on the OAuth host's /token with an exchange token (one of the accounts saved on
 * the device).
 */
class SignInByExchangeTokenRequest(
    clientId: Int,
    userId: UserId,
    exchangeToken: String,
    deviceId: String
) : OAuthRequest("https://" + DeviceInfo.oauthHost() + "/token", clientId) {

    init {
        addParam("grant_type", "exchange_token")
        // The user id is sent as the decimal text of its numeric value.
        addParam("user_id", userId.value.toString())
        addParam("exchange_token", exchangeToken)
        addParam("device_id", deviceId)
    }

    override fun handleResponse(response: RequestContext): ApiResponse = tokenResponse(response)
}
