/*
 * Holds launch parameters as an unparsed JSON object; create just calls the constructor.
 */
package app.model

import org.json.JSONObject

data class AppLaunchParams(
        val json: JSONObject
) {

    companion object {
        fun create(json: JSONObject): AppLaunchParams {
            return AppLaunchParams(json)
        }
    }
}
