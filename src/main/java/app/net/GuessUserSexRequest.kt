/*
 * Builds a utils.guessUserSex request from a first and last name pair or one full name, and reads
 * the sex field of the response object.
 */
package app.net

import app.auth4.AuthRequest
import app.model.Gender
import org.json.JSONObject

internal class GuessUserSexRequest : AuthRequest<Gender> {
    constructor(firstName: String, lastName: String) : super("utils.guessUserSex") {
        addParam("first_name", firstName)
        addParam("last_name", lastName)
    }

    constructor(fullName: String) : super("utils.guessUserSex") {
        addParam("full_name", fullName)
    }

    override fun parse(responseJson: JSONObject): Gender {
        // A missing sex field does not throw, since optString supplies a default. A missing
        // response object makes getJSONObject throw.
        return Gender.fromString(responseJson.getJSONObject("response").optString("sex"))
    }
}
