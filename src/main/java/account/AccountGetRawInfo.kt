/*
 * Calls account.getInfo with "version" in place of "app_id" and returns the "response" object
 * unparsed, so callers read its fields themselves.
 */
package account

import app.resolver.ApiRequest
import org.json.JSONObject

/** The account's information of [version], as the server sends it. */
class AccountGetRawInfo(version: Long) : ApiRequest<JSONObject>("account.getInfo") {
    init {
        addParam("version", version)
    }

    override fun parseResponse(responseJson: JSONObject): JSONObject = responseJson.getJSONObject("response")
}
