/*
 * Builds a /token request with the access_token grant, trading another app's token for one of this
 * client. No client secret is passed to OAuthRequest.
 */
package app.auth4

import app.core.DeviceInfo
import auth.model.RequestContext
import api.ApiResponse

/**
 * Exchanges an access token of another app for one of this client on the OAuth host's /token.
 */
class SignInWithTokenRequest(
    clientId: Int,
    deviceId: String,
    accessToken: String
) : OAuthRequest("https://" + DeviceInfo.oauthHost() + "/token", clientId) {

    init {
        addParam("grant_type", "access_token")
        addParam("access_token", accessToken)
        addParam("device_id", deviceId)
    }

    override fun handleResponse(response: RequestContext): ApiResponse = tokenResponse(response)
}
