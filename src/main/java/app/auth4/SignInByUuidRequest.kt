/*
 * Builds a /token request with the silent_token grant for a provider app's account. From authState
 * it takes only the validation session id.
 */
package app.auth4

import app.auth.request.AuthRequest
import app.core.DeviceInfo
import auth.model.RequestContext
import api.ApiResponse

/**
 * Signs in on the OAuth host's /token with the silent token of a provider app's account
 * ([silentToken] of [uuid]); [authState] adds a confirmed validation session when there is one.
 */
class SignInByUuidRequest(
    clientId: Int,
    deviceId: String,
    clientSecret: String,
    silentToken: String,
    uuid: String,
    providerAppId: String?,
    authState: AuthRequest
) : OAuthRequest("https://" + DeviceInfo.oauthHost() + "/token", clientId, clientSecret) {

    init {
        addParam("grant_type", "silent_token")
        addParam("silent_token", silentToken)
        addParam("silent_token_uuid", uuid)
        addParam("provider_app_id", providerAppId)
        // The sid comes from authState; the other authState fields are not used here.
        addParam("sid", authState.sid)
        addParam("device_id", deviceId)
    }

    override fun handleResponse(response: RequestContext): ApiResponse = tokenResponse(response)
}
