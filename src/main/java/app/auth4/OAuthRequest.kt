/*
 * Posts signed, form-encoded parameters to an OAuth host and lets a subclass turn the executor's
 * result into an ApiResponse. All values collect in one map: the client id, an optional client
 * secret and https=1 at construction, then subclass values through addParam, then version,
 * language, device id and analytics values inside doRequest. doRequest then signs the map with
 * getSecret() and the device version and platform. It posts the result to baseUrl with the
 * configured timeout and retry count and hands the executor's result to handleResponse.
 */
package app.auth4

import app.core.AppContext
import app.auth3.AnalyticsParams
import http.HttpUrlPostCall
import api.ApiResponse
import executor.RequestExecutor
import auth.model.RequestContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import calls.ApiCall
import calls.RequestSigner
import handlers.ResponseHandler
import app.info.AppInfo
import com.vk.dto.common.id.UserId

abstract class OAuthRequest(
    private val baseUrl: String,
    clientId: Int,
    clientSecret: String? = null
) : ApiCall<ApiResponse>() {
    companion object {
        private const val PARAM_CLIENT_ID: String = "client_id"
        private const val PARAM_CLIENT_SECRET: String = "client_secret"
        private const val PARAM_HTTPS: String = "https"
        private const val PARAM_VERSION: String = "v"
        private const val PARAM_LANGUAGE: String = "lang"
        private const val PARAM_DEVICE_ID: String = "device_id"
    }

    private val params = mutableMapOf<String, String>()

    init {
        addParam(PARAM_CLIENT_ID, clientId.toString())
        if (clientSecret != null) {
            addParam(PARAM_CLIENT_SECRET, clientSecret)
        }
        addParam(PARAM_HTTPS, "1")
    }

    /**
     * Null values are dropped rather than sent, and a repeated key replaces the earlier value.
     * Returns this so calls can be chained.
     */
    fun addParam(key: String, value: String?): OAuthRequest {
        if (value != null) {
            params[key] = value
        }
        return this
    }

    // Secret used when signing the parameters; none by default.
    protected open fun getSecret(): String? = null

    /**
     * Receives the executor's result for this call; a subclass may build its answer with
     * tokenResponse.
     */
    abstract fun handleResponse(response: RequestContext): ApiResponse

    /**
     * The token answer of the OAuth host: token, optional secret and the user's id.
     */
    protected fun tokenResponse(answer: RequestContext): ApiResponse =
        ApiResponse(answer.token, answer.json.optString("secret").ifEmpty { null }, UserId(answer.json.optLong("user_id")))

    final override fun doRequest(manager: AppContext): ApiResponse {
        with(manager.deviceInfo) {
            addParam(PARAM_VERSION, version)
            addParam(PARAM_LANGUAGE, language)
            if (deviceId.value.isNotEmpty()) {
                addParam(PARAM_DEVICE_ID, deviceId.value)
            }
        }
        // These are added after the device values, so an analytics pair with the same key replaces
        // one of them.
        AnalyticsParams().params.forEach {
            addParam(it.first, it.second)
        }
        val body = RequestSigner.sign(
            params,
            manager.deviceInfo.version,
            getSecret(),
            manager.deviceInfo.platform
        ).toRequestBody("application/x-www-form-urlencoded; charset=utf-8".toMediaType())
        val apiCall = HttpUrlPostCall(
            baseUrl,
            AppInfo.networkConfig.timeoutMs,
            AppInfo.networkConfig.retryCount,
            body
        )
        // The handler is told whether a password was among the sent params, read from the same map
        // that was signed.
        return handleResponse(
            RequestExecutor.execute(
                manager,
                apiCall,
                ResponseHandler(manager, apiCall, baseUrl, params.containsKey("password"))
            )
        )
    }
}
