/*
 * Calls account.getToggles and parses its "response" into ProfileResponse.
 */
package account

import account.dto.ProfileResponse
import app.resolver.ApiRequest
import org.json.JSONObject

/** The account's feature toggles named in [toggles] (all of them when empty). */
class AccountGetToggles(toggles: List<String>) : ApiRequest<ProfileResponse>("account.getToggles") {
    init {
        // An empty list sends no "toggles" parameter at all, and that is how all toggles are
        // requested.
        if (toggles.isNotEmpty()) addParam("toggles", toggles)
    }

    override fun parseResponse(responseJson: JSONObject): ProfileResponse =
        ProfileResponse.parse(responseJson.getJSONObject("response"))
}
