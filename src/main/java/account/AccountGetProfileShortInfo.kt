/*
 * Calls account.getProfileShortInfo and parses its "response" object into ShortProfile. No
 * parameter is sent unless setOs is called, which adds "os".
 */
package account

import account.dto.ShortProfile
import app.resolver.ApiRequest
import org.json.JSONObject

/** The signed-in user's short profile: name, photo, phone, email and whether a password is set. */
class AccountGetProfileShortInfo : ApiRequest<ShortProfile>("account.getProfileShortInfo") {

    /** The client's operating system, sent as "os". */
    fun setOs(os: String) {
        addParam("os", os)
    }

    override fun parseResponse(responseJson: JSONObject): ShortProfile =
        ShortProfile.parse(responseJson.getJSONObject("response"))
}
