/*
 * Builds a utils.checkUserName request from either one full name or a first and last name pair,
 * and parses any response to true.
 */
package app.net

import app.auth4.AuthRequest
import org.json.JSONObject

internal class CheckUserNameRequest : AuthRequest<Boolean> {
    constructor(fullName: String?) : super("utils.checkUserName") {
        // A null full name sends the request with no name parameter at all.
        if (fullName != null) {
            addParam("full_name", fullName)
        }
    }

    constructor(firstName: String, lastName: String) : super("utils.checkUserName") {
        addParam("first_name", firstName)
        addParam("last_name", lastName)
    }

    override fun parse(responseJson: JSONObject): Boolean {
        return true
    }
}
