/*
 * Calls auth.signup with the password and the optional login, first name, last name and sex, each
 * as its own parameter. The "response" object is kept unparsed as an AuthResponse.
 */
package account

import account.dto.AuthResponse
import app.resolver.ApiRequest
import org.json.JSONObject

/** Signs a new account up with [password] and, when given, its login, names and sex. */
class AccountSignUp(password: String, login: String?, firstName: String?, lastName: String?, sex: String?) :
    ApiRequest<AuthResponse>("auth.signup") {
    init {
        addParam("password", password)
        addParam("login", login)
        addParam("first_name", firstName)
        addParam("last_name", lastName)
        addParam("sex", sex)
    }

    override fun parseResponse(responseJson: JSONObject): AuthResponse = AuthResponse(responseJson.getJSONObject("response"))
}
