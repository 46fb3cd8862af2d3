/*
 * executeMethod merges the caller's parameters with defaults and posts them to the method path
 * under Network's host, through the client that ApiConfig's provider currently holds, then parses
 * the reply. An "error" object first goes to reportInvalidSession and is then thrown. execute
 * hands this runner to an ApiCall so the call can do its own work through it.
 */
package app.core

import app.resolver.ApiRequest
import calls.ApiCall
import net.valnelor.JsonResponseConverter
import net.valnelor.ResponseParser
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/**
 * The request runner ("api manager"): sends API methods as "https://{host}/method/{name}" with
 * form parameters through the OkHttp client of ApiConfig, and reads the JSON answer, which holds
 * either "response" or "error".
 */
open class AppContext {

    /** Where the requests go. */
    open val network: Network = Network()

    open val settings: ApiConfig
        get() = ApiConfig

    /**
     * Built anew on every read, so each use reflects the current ApiConfig values.
     */
    open val deviceInfo: DeviceInfo
        get() = DeviceInfo.current()

    private var sessionListener: SessionListener? = null

    fun setSessionListener(listener: SessionListener?) {
        sessionListener = listener
    }

    fun getSessionListener(): SessionListener? = sessionListener

    fun <T> execute(call: ApiCall<T>): T = call.execute(this)

    /**
     * Posts [params] to API method [method]. The API version, language and device id are added,
     * and the access token of [accessToken] (or of ApiConfig) unless [allowNoAuth]. Returns the
     * whole answer; an "error" answer throws ApiException2, a failed connection an IOException.
     */
    @Throws(IOException::class)
    open fun executeMethod(
        method: String,
        params: Map<String, String>,
        accessToken: String? = null,
        allowNoAuth: Boolean = false
    ): JSONObject {
        val body = FormBody.Builder()
        params.forEach { (k, v) -> body.add(k, v) }
        // The caller's parameters go in first, and each default is added only when the caller did
        // not give that key. So a caller's "v" or "lang" wins and no key is sent twice.
        if (!params.containsKey("v")) body.add("v", settings.version)
        if (!params.containsKey("lang")) body.add("lang", deviceInfo.language)
        val deviceId = deviceInfo.deviceId.value
        if (deviceId.isNotEmpty() && !params.containsKey("device_id")) body.add("device_id", deviceId)
        val token = accessToken ?: ApiConfig.accessToken
        // An explicit token wins over ApiConfig's. A null or empty token, or allowNoAuth, sends
        // the request without one.
        if (!allowNoAuth && !token.isNullOrEmpty() && !params.containsKey("access_token")) {
            body.add("access_token", token)
        }
        val request = Request.Builder()
            .url("https://${network.getHost()}/method/$method")
            .post(body.build())
            .build()
        // use closes the response once it is parsed. A null parse result becomes an IOException
        // carrying the HTTP code: if nothing can be parsed from a 502 reply, the message ends in
        // (502).
        val json = ApiConfig.okHttpProvider().getClient().newCall(request).execute().use { response ->
            parser.parseResponse(response.body?.byteStream(), response.header("Content-Type"), method)
                ?: throw IOException("empty answer to $method (${response.code})")
        }
        // The session listener hears about a banned or deactivated account before the error
        // reaches the caller.
        json.optJSONObject("error")?.let { reportInvalidSession(method, it); throw ApiRequest.apiError(method, it) }
        return json
    }

    /**
     * A blocked account's answer (error 5 with ban_info) or a deactivated one's goes to the session
     * listener, with the method as the request id.
     */
    private fun reportInvalidSession(method: String, error: JSONObject) {
        val listener = sessionListener ?: return
        // Only error code 5 counts, and a missing code reads as 0. ban_info takes precedence over
        // a deactivated message, and code 5 with neither tells the listener nothing.
        if (error.optInt("error_code") != 5) return
        val banInfo = error.optJSONObject("ban_info")
        when {
            banInfo != null -> listener.onUserBanned(method, banInfo)
            error.optString("error_msg").contains("deactivated") -> listener.onUserDeactivated(method)
        }
    }

    /**
     * Built once per runner and reused for every call.
     */
    private val parser = ResponseParser(listOf(JsonResponseConverter()))

    open class Network {
        open fun getHost(): String = ApiConfig.host
    }
}
