/*
 * Gets an ESIA signature by POSTing the client id and client secret as a URL-encoded form to the
 * OAuth host's get_esia_signature endpoint. execute signs the parameters and wraps them in an
 * HttpUrlPostCall with the default network timeout and retry count. It then runs the call through
 * RequestExecutor with a ResponseHandler and reads four fields from the result.
 */
package app.auth4

import app.core.AppContext
import auth.EsiaSignature
import calls.ApiCall
import calls.RequestSigner
import executor.RequestExecutor
import handlers.ResponseHandler
import http.HttpUrlPostCall
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import app.info.AppInfo

class GetEsiaSignatureRequest(oauthHost: String, appId: Int, clientSecret: String) : ApiCall<EsiaSignature>() {

    private val url = "https://$oauthHost/get_esia_signature"

    private val params = mapOf(
            "client_id" to appId.toString(),
            "client_secret" to clientSecret
    )

    override fun execute(manager: AppContext): EsiaSignature {


        // Signing uses the API version from settings and the device platform.
        val signed = RequestSigner.sign(params, manager.settings.version, null, manager.deviceInfo.platform)

        val request = HttpUrlPostCall(url, AppInfo.DEFAULT.network.timeoutMs,
                AppInfo.DEFAULT.network.retryCount,
                signed.toRequestBody("application/x-www-form-urlencoded; charset=utf-8".toMediaType()))

        val result = RequestExecutor.execute(manager, request, ResponseHandler(manager, request, ""))

        // Each "as String" cast throws if its field holds anything other than a string.
        return EsiaSignature(
                result.data.getValue("timestamp") as String,
                result.data.getValue("scope") as String,
                result.data.getValue("state") as String,
                result.data.getValue("secret") as String
        )

    }

}
