/*
 * Wraps auth.logout for this install's device id.
 */
package app.auth4

import org.json.JSONObject

/**
 * Wraps auth.logout for this install's [deviceId]; true when the server ended the session.
 */
class LogoutRequest(deviceId: String) : AuthRequest<Boolean>("auth.logout") {
    init {
        addStringParam("device_id", deviceId)
    }

    /**
     * optInt gives 0 when "response" is missing or not a number, so only exactly 1 counts as
     * success.
     */
    override fun parseResponse(responseJson: JSONObject): Boolean = responseJson.optInt("response") == 1
}
