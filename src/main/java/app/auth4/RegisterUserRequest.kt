/*
 * Wraps auth.signup for a confirmed validation session. Optional fields are forwarded as given,
 * and the answer's "response" object becomes a SignUpResult.
 */
package app.auth4

import app.model.Gender
import auth.SignUpResult
import org.json.JSONObject

/**
 * Wraps auth.signup: registers the user of the confirmed validation session [sid]; each optional
 * field is sent only when given.
 */
class RegisterUserRequest(
    firstName: String?,
    lastName: String?,
    fullName: String?,
    gender: Gender,
    phone: String?,
    email: String?,
    sid: String,
    login: String?,
    extendedAuth: Boolean,
    birthday: String?,
    password: String?,
    termsAccepted: Boolean
) : AuthRequest<SignUpResult>("auth.signup") {
    init {
        addStringParam("first_name", firstName)
        addStringParam("last_name", lastName)
        addStringParam("full_name", fullName)
        // Gender is sent as its numeric code under "sex".
        addIntParam("sex", gender.code)
        addStringParam("phone", phone)
        addStringParam("email", email)
        addStringParam("sid", sid)
        addStringParam("login", login)
        // The extendedAuth flag travels as "extend".
        addBooleanParam("extend", extendedAuth)
        addStringParam("birthday", birthday)
        addStringParam("password", password)
        addBooleanParam("terms_accepted", termsAccepted)
    }

    /**
     * getJSONObject throws JSONException when "response" is missing or is not an object.
     */
    override fun parseResponse(responseJson: JSONObject): SignUpResult =
        SignUpResult.fromJson(responseJson.getJSONObject("response"))
}
