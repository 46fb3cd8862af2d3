/*
 * Builds a token request on the OAuth host's /token for whichever grant authState describes, then
 * parses the answer with the shared token parser. The client id and secret go to the OAuthRequest
 * base.
 */
package app.auth4

import app.auth.request.AuthRequest
import app.core.DeviceInfo
import auth.model.RequestContext
import api.ApiResponse

/**
 * Signs in on the OAuth host's /token with what [authState] holds: the password grant with login
 * and password, the confirmed validation session with its phone, or an outside service's code
 * with that service's client, redirect and state.
 */
class AuthorizeRequest(
    authState: AuthRequest,
    clientId: Int,
    requestDeviceId: String?,
    deviceId: String,
    clientSecret: String,
    twoFactorSupported: Boolean,
    validateToken: String?,
    forceSms: Boolean
) : OAuthRequest("https://" + DeviceInfo.oauthHost() + "/token", clientId, clientSecret) {

    /**
     * Every authState field is passed as a parameter, so authState decides which grant's values
     * are present.
     */
    init {
        addParam("grant_type", authState.grantType)
        addParam("username", authState.username)
        addParam("password", authState.password)
        addParam("sid", authState.sid)
        addParam("phone", authState.phone)
        // The need_to_register, is_widget and force_sms flags are added only when true, while
        // 2fa_supported is always sent as "1" or "0".
        if (authState.needToRegister) addParam("need_to_register", "1")
        addParam("code", authState.code)
        addParam("vk_external_client", authState.clientId)
        addParam("redirect_uri", authState.redirectUrl)
        addParam("state", authState.state)
        if (authState.isWidget) addParam("is_widget", "1")
        // A request-specific device id takes precedence over the install's id.
        addParam("device_id", requestDeviceId ?: deviceId)
        addParam("2fa_supported", if (twoFactorSupported) "1" else "0")
        addParam("validate_token", validateToken)
        if (forceSms) addParam("force_sms", "1")
    }

    override fun handleResponse(response: RequestContext): ApiResponse = tokenResponse(response)
}
