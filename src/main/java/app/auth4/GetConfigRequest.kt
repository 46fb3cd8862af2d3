package app.auth4

import app.core.AppContext
import app.core.DomainProvider
import app.core.RequestBuilder
import auth.ConnectRemoteConfig
import calls.ApiCall
import org.json.JSONObject

/**
 * Request for the remote config
 */
class GetConfigRequest(private val appId: Int) : ApiCall<ConnectRemoteConfig>() {

    override fun execute(manager: AppContext): ConnectRemoteConfig {
        // The host is "id." plus the current domain, resolved on each execute call rather than
        // fixed at construction.
        val server = DomainProvider.getDomain()

        // The call is unauthenticated, so only app_id and the API version identify it.
        val request = RequestBuilder.Builder()
                .url("https://id.$server/get_config")
                .setAuthenticated(false)
                .addParam("app_id", appId.toString())
                .addParam("v", manager.settings.version)
                .build()

        return manager.executeRequest<ConnectRemoteConfig>(request) { this.parseConfig(it) }
    }

    private fun parseConfig(json: JSONObject): ConnectRemoteConfig {
        return ConnectRemoteConfig.parse(json)
    }

}
