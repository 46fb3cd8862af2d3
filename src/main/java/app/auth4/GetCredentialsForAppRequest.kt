/*
 * Requests the credentials for an app through auth.getCredentialsForApp. It sends the app id plus
 * every pair from a new AnalyticsParams, and parses the response's tokens array into
 * AppCredentials.
 */
package app.auth4

import app.auth3.AnalyticsParams
import app.resolver.ApiRequest
import auth.AppCredentials
import org.json.JSONObject

/**
 * API call for auth.getCredentialsForApp method
 */
class GetCredentialsForAppRequest(appId: Long) : ApiRequest<List<AppCredentials>>("auth.getCredentialsForApp") {

    init {
        addLongParam("app_id", appId)
        for ((key, value) in AnalyticsParams().params) {
            addParam(key, value)
        }
    }

    override fun parseResponse(responseJson: JSONObject): List<AppCredentials> {
        val response = responseJson.getJSONObject("response")
        val array = response.optJSONArray("tokens")
        // A missing tokens array gives an empty list, not an error. For example, tokens [{…}, 5,
        // {…}] yields two credentials.
        return array?.let {
            // entries that are not objects are skipped
            val credentials = ArrayList<AppCredentials>(it.length())
            for (i in 0 until it.length()) {
                val item = it.optJSONObject(i)
                if (item != null) {
                    credentials.add(AppCredentials.parse(item))
                }
            }
            credentials
        } ?: emptyList()
    }

}
