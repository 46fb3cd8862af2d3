/*
 * Subclasses add their parameters through the addParam overloads, which every put, add and post
 * helper leads to, and override parse or parseResponse. execute hands the name, params, token and
 * no-auth flag to AppContext.executeMethod and parses the JSON it returns. observe wraps execute
 * in an Observable on the IO scheduler, and execute() and send use the shared AppInfo.apiManager.
 * The companion builds the ApiException2 values for network and API errors. The setters return
 * this so calls chain.
 */
package app.resolver

import api.ApiException2
import app.core.AppContext
import app.info.AppInfo
import app.util.LogDispatcher
import calls.ApiCall
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * A call of API method [method] ("users.get"): the parameters are added in the subclass's init
 * block, and the answer's JSON (with its "response") is turned into T by parse or parseResponse,
 * whichever the subclass overrides. AppContext.executeMethod sends it.
 */
abstract class ApiRequest<T>(private val method: String) : ApiCall<T>() {

    /** The parameters sent with the method, in order. */
    val params: MutableMap<String, String> = LinkedHashMap()

    /**
     * Null until withToken or withAuth sets it, and passed to executeMethod as is.
     */
    private var accessToken: String? = null
    private var allowNoAuth = false
    private var useCache = false
    private var signed = false
    private var postRequest = true

    /**
     * Open so that a subclass can send a different method name; the same name goes into network
     * errors.
     */
    open fun getName(): String = method

    fun params(): MutableMap<String, String> = params

    /**
     * By default parse calls parseResponse, so a subclass that overrides neither gets
     * UnsupportedOperationException when the answer arrives.
     */
    open fun parse(responseJson: JSONObject): T = parseResponse(responseJson)

    open fun parseResponse(responseJson: JSONObject): T {
        throw UnsupportedOperationException("${javaClass.name} reads no answer")
    }

    fun addParam(key: String, value: String?): ApiRequest<T> = apply {
        // A null value adds nothing and leaves any earlier value for the key in place. Writing an
        // existing key replaces its value but keeps the key's first position in the LinkedHashMap.
        if (value != null) params[key] = value
    }

    fun addParam(key: String, value: Int): ApiRequest<T> = apply { params[key] = value.toString() }

    fun addParam(key: String, value: Long): ApiRequest<T> = apply { params[key] = value.toString() }

    /**
     * true is sent as "1" and false as "0".
     */
    fun addParam(key: String, value: Boolean): ApiRequest<T> = apply { params[key] = if (value) "1" else "0" }

    /** A list is sent as its items joined by commas. */
    fun addParam(key: String, value: Collection<*>?): ApiRequest<T> = apply {
        // Example: listOf(1, 2, 3) gives "1,2,3", and an empty list gives "".
        if (value != null) params[key] = value.joinToString(",")
    }

    fun addStringParam(key: String, value: String?) = addParam(key, value)

    /** Sent as given, with no processing. */
    fun addRawStringParam(key: String, value: String?) = addParam(key, value)

    fun addIntParam(key: String, value: Int) = addParam(key, value)

    fun addLongParam(key: String, value: Long) = addParam(key, value)

    fun addBooleanParam(key: String, value: Boolean) = addParam(key, value)

    fun putString(key: String, value: String?) = addParam(key, value)

    fun putInt(key: String, value: Int) = addParam(key, value)

    fun putLong(key: String, value: Long) = addParam(key, value)

    fun putBoolean(key: String, value: Boolean) = addParam(key, value)

    /** An array is sent as a JSON array. */
    fun putArray(key: String, value: Array<String>) = addParam(key, JSONArray(value.toList()).toString())

    /** Parameters always travel in the POST body. */
    fun postParam(key: String, value: String?) = addParam(key, value)

    fun postParam(key: String, value: Boolean) = addParam(key, value)

    /** Sends this request with [accessToken] instead of the signed-in user's token. */
    fun withToken(accessToken: String?, secret: String?): ApiRequest<T> = apply {
        // The stored token is used for every later execute of this request.
        this.accessToken = accessToken
    }

    fun withAuth(accessToken: String?, secret: String?): ApiRequest<T> = withToken(accessToken, secret)

    /** Sends no access token. */
    fun setAllowNoAuth(allow: Boolean): ApiRequest<T> = apply { allowNoAuth = allow }

    fun setUseCache(use: Boolean): ApiRequest<T> = apply { useCache = use }

    fun setSigned(signed: Boolean): ApiRequest<T> = apply { this.signed = signed }

    /** Marks the request as signed. */
    fun sign(): ApiRequest<T> = setSigned(true)

    /** Readies a request built with all its params: signs it. */
    fun prepare(): ApiRequest<T> = sign()

    fun setPostRequest(post: Boolean): ApiRequest<T> = apply { postRequest = post }

    /**
     * Only IOException is caught: it is logged and rethrown as networkError with the manager's
     * host. Parse errors and other exceptions pass through unchanged.
     */
    override fun execute(manager: AppContext): T {
        val json = try {
            manager.executeMethod(getName(), params, accessToken, allowNoAuth)
        } catch (e: IOException) {
            LogDispatcher.logException(e)
            throw networkError(manager.network.getHost(), getName())
        }
        // parse receives the whole answer object, so subclasses reach the payload through its
        // "response" key, as GetApp does.
        return parse(json)
    }

    /** Runs on the IO scheduler, answers on the main thread. */
    fun observe(apiManager: AppContext): Observable<T & Any> =
        Observable.fromCallable { execute(apiManager)!! }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Same as observe, with the app-wide AppInfo.apiManager. A null result from execute makes the
     * !! throw, and fromCallable delivers that as onError.
     */
    fun execute(): Observable<T & Any> = observe(AppInfo.apiManager)

    /** Sends the request and ignores its answer; failures are logged. */
    fun send() {
        // The returned Disposable is not kept, so the call cannot be cancelled and runs to its
        // end.
        observe(AppInfo.apiManager).subscribe({ }, { LogDispatcher.logException(it) })
    }

    companion object {
        /** The error of a request that could not reach [host]: code -1. */
        @JvmStatic
        fun networkError(host: String, method: String): ApiException2 =
            ApiException2(-1, method, false, "Network error: $host unreachable")

        /** The error of an "error" answer. */
        @JvmStatic
        fun apiError(method: String, error: JSONObject): ApiException2 {
            // Example: {"error_code":5,"error_text":"Denied"} gives code 5, flag true, text
            // "Denied" and subcode -1. Without error_text the flag is false and error_msg supplies
            // the text.
            val text = error.optString("error_text")
            return ApiException2(
                error.optInt("error_code", -1),
                method,
                text.isNotEmpty(),
                if (text.isNotEmpty()) text else error.optString("error_msg"),
                error,
                error.optInt("error_subcode", -1)
            )
        }
    }
}
