/*
 * Sends the password and hash to the OAuth host's extend_token endpoint, with the partial token as
 * the secret, and turns the answer into an ApiResponse or throws.
 */
package app.auth4

import auth.model.RequestContext
import com.vk.dto.common.id.UserId
import api.ApiException2
import api.ApiResponse

/**
 * [OAuthRequest] for the extend_token endpoint
 */
class ExtendTokenRequest(oauthHost: String, appId: Int, private val partialToken: String, password: String, extendHash: String) : OAuthRequest("https://" + oauthHost + "/" + "extend_token", appId) {

    init {
        addParam("password", password)
        addParam("hash", extendHash)
    }

    override fun getSecret(): String? {
        return partialToken
    }

    override fun handleResponse(authAnswer: RequestContext): ApiResponse {
        if (authAnswer.status.isEmpty()) {
            // no status, it is OK
            return ApiResponse(authAnswer.token, "", UserId.DEFAULT)
        }
        // An empty status returns the answer's token, while "is_ok" returns the partial token
        // given to the constructor.
        if (authAnswer.status == "is_ok") {
            // everything is fine
            return ApiResponse(this.partialToken, "", UserId.DEFAULT)
        }
        // Any other status becomes an ApiException2 with code 200 and the server's error
        // description.
        throw ApiException2(200, authAnswer.status, false, authAnswer.errorDescription)
    }

    companion object

}
