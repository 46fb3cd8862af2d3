/*
 * A single API request, auth.checkAccess, whose parameters are fixed in its constructor.
 */
package authrequest

import app.resolver.ApiRequest
import auth.CheckAccessResponse
import org.json.JSONObject

/** Checks the user's password (of [login], else the signed-in user) and answers a fresh token. */
class AuthCheckAccess(login: String?, token: String?, password: String?) : ApiRequest<CheckAccessResponse>("auth.checkAccess") {
    init {
        addParam("login", login)
        addParam("password", password)
        // Only a non-null token is attached; otherwise the request keeps whatever token setup
        // ApiRequest gives it.
        if (token != null) withToken(token, null)
    }

    /**
     * org.json's getJSONObject throws JSONException when the top-level "response" object is
     * absent.
     */
    override fun parseResponse(responseJson: JSONObject): CheckAccessResponse =
        CheckAccessResponse.parse(responseJson.getJSONObject("response"))
}
