/*
 * An ApiCall that builds an OkHttp request from a URL, a method and a string map. It runs the
 * request synchronously on the caller's thread and converts the body through a shared
 * ResponseParser. Instances come only from Factory, which defaults to GET with no params.
 * toObservable moves the work to IO and the delivery to the main thread.
 */
package http

import app.core.ApiConfig
import app.core.AppContext
import calls.ApiCall
import core.toObservable
import io.reactivex.rxjava3.core.Observable
import net.valnelor.JsonResponseConverter
import net.valnelor.ResponseParser
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/**
 * A plain HTTP request to any URL (not an API method) through the kit's client: GET sends the
 * params in the query, other methods as a form. The answer is read by ResponseParser, so JSON that
 * is not an object, or a body that is not JSON, comes back under "root_response".
 */
class HttpRequest private constructor(
    private val url: String,
    private val method: String,
    private val params: Map<String?, String?>?
) : ApiCall<JSONObject>() {

    override fun execute(manager: AppContext): JSONObject {
        // Null keys are dropped. Null values are kept: GET sends them as a bare query name, and
        // other methods as an empty field.
        val pairs = params.orEmpty().filterKeys { it != null }
        // The method match ignores case, so "get" also builds a query; any other method is
        // uppercased for OkHttp.
        val request = if (method.equals("GET", true)) {
            val httpUrl = url.toHttpUrl().newBuilder().apply { pairs.forEach { (k, v) -> addQueryParameter(k!!, v) } }.build()
            Request.Builder().url(httpUrl).get().build()
        } else {
            val body = FormBody.Builder().apply { pairs.forEach { (k, v) -> add(k!!, v.orEmpty()) } }.build()
            Request.Builder().url(url).method(method.uppercase(), body).build()
        }
        // use closes the response even when parsing throws.
        return ApiConfig.okHttpProvider().getClient().newCall(request).execute().use { response ->
            val body = response.body ?: throw IOException("empty answer from $url (${response.code})")
            parser.parseResponse(body.byteStream(), body.contentType()?.toString(), url)
                ?: throw IOException("empty answer from $url")
        }
    }

    /**
     * Going through the ApiCall type reaches the core extension rather than this member.
     */
    fun toObservable(): Observable<JSONObject> = (this as ApiCall<JSONObject>).toObservable()

    class Factory private constructor(private val url: String) {
        private var method = "GET"
        private var params: Map<String?, String?>? = null

        fun method(method: String) = apply { this.method = method }

        fun params(params: Map<String?, String?>?) = apply { this.params = params }

        fun build() = HttpRequest(url, method, params)

        companion object {
            fun url(url: String) = Factory(url)
        }
    }

    private companion object {
        /**
         * One parser with a single JSON converter is shared by every request.
         */
        val parser = ResponseParser(listOf(JsonResponseConverter()))
    }
}
