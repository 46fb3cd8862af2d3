package app.request2

import org.json.JSONObject

/**
 * The status of a mini-app for the user.
 */
class AppStatusResponse {

    /** The status as the server sent it. */
    class AppStatusInfo(val response: JSONObject)
}
