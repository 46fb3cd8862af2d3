/*
 * Sends identity.deleteEmail for one id and reports success as a Boolean.
 */
package identity.request

import app.resolver.ApiRequest
import org.json.JSONObject

class DeleteEmailRequest(
        id: Int
) : ApiRequest<Boolean>("identity.deleteEmail") {
    init {
        putInt("id", id)
    }

    /**
     * True only when response is 1; a missing or other value gives false.
     */
    override fun parse(responseJson: JSONObject): Boolean {
        return responseJson.optInt("response", 0) == 1
    }
}
