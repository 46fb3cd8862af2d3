/*
 * Fetches the remote config with a plain GET to id.<domain>/get_config and parses the JSON body
 * into a ConnectRemoteConfig. The app id and the configured API version are sent as query
 * parameters.
 */
package app.auth4

import app.core.ApiConfig
import app.core.AppContext
import app.core.DeviceInfo
import auth.ConnectRemoteConfig
import calls.ApiCall
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject

/**
 * Request for the remote config
 */
class GetConfigRequest(private val appId: Int) : ApiCall<ConnectRemoteConfig>() {

    override fun execute(manager: AppContext): ConnectRemoteConfig {
        val server = DeviceInfo.domain()

        val url = "https://id.$server/get_config".toHttpUrl().newBuilder()
                .addQueryParameter("app_id", appId.toString())
                .addQueryParameter("v", manager.settings.version)
                .build()
        val request = Request.Builder().url(url).build()

        // use closes the response after reading. A missing body becomes empty text, which the
        // JSONObject constructor rejects with a JSONException.
        val text = ApiConfig.okHttpProvider().getClient().newCall(request).execute().use { it.body?.string().orEmpty() }
        return parseConfig(JSONObject(text))
    }

    private fun parseConfig(json: JSONObject): ConnectRemoteConfig {
        return ConnectRemoteConfig.parse(json)
    }

}
