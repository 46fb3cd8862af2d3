/*
 * Sends users.get with a fixed field list and returns the reply unparsed.
 */
package apps

import app.resolver.ApiRequest
import org.json.JSONObject

/** users.get of user [userId] (0: the signed-in user) with the fields a mini-app is given, as the server sends it. */
class GetUserInfoRequest(userId: Long) : ApiRequest<JSONObject>("users.get") {
    init {
        // For user id 0, no user_ids parameter is sent.
        if (userId != 0L) addParam("user_ids", userId)
        addParam("fields", "bdate,bdate_visibility,city,country,photo_100,photo_200,sex,timezone")
    }

    /**
     * The whole reply is returned, including its "response" wrapper.
     */
    override fun parseResponse(responseJson: JSONObject): JSONObject = responseJson
}
