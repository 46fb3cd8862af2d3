/*
 * Posts one form-encoded token request on the IO scheduler and turns the JSON answer into either a
 * token or an error. execute only wraps send, so nothing is sent until the Observable is
 * subscribed, and each subscription sends again.
 */
package oauth

import app.core.ApiConfig
import app.core.AppContext
import authentication.AuthException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import oauth.model.AppInfoResult
import oauth.params.AuthArgs
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/**
 * Asks the OAuth host's /authorize at [url] for a mini app's token: the user's token goes as the
 * [grantType], the app, its scopes, redirect and referrer (and community) as [args] give them.
 * An error answer fails as an [AuthException], cancelled when the user has not agreed to the scopes
 * (the caller then asks the user and retries with "proceed").
 */
class AuthorizeRequest(
    private val url: String,
    private val args: AuthArgs,
    private val grantType: String
) {
    fun execute(manager: AppContext): Observable<AppInfoResult> =
        Observable.fromCallable { send(manager) }.subscribeOn(Schedulers.io())

    private fun send(manager: AppContext): AppInfoResult {
        // group_ids is added only for a non-null groupId and proceed only when it is true, so args
        // with no community and proceed false send eight fields.
        val body = FormBody.Builder()
            .add("client_id", args.appId.toString())
            .add("grant_type", grantType)
            .add("access_token", args.token)
            .add("scope", args.scopes)
            .add("redirect_uri", args.blank)
            .add("referrer", args.referrer)
            .add("response_type", "token")
            .add("v", manager.settings.version)
            .apply { args.groupId?.let { add("group_ids", it.toString()) } }
            .apply { if (args.proceed) add("proceed", "1") }
            .build()
        // Any HTTP status goes on to parsing, and use closes the response once the body is read. A
        // missing body throws IOException, and text that is not a JSON object throws
        // JSONException.
        val text = ApiConfig.okHttpProvider().getClient()
            .newCall(Request.Builder().url(url).post(body).build())
            .execute()
            .use { it.body?.string() ?: throw IOException("empty answer from $url") }
        val json = JSONObject(text)
        val token = json.optString("access_token")
        // The error field is checked before the token, so an answer that has both still fails.
        // Only "access_denied" marks the AuthException as cancelled, and an answer with neither
        // field ends in "no token".
        json.optString("error").takeIf { it.isNotEmpty() }?.let {
            throw AuthException(it, json.optString("error_description"), json.optString("error_uri"), isCanceled = it == "access_denied")
        }
        if (token.isEmpty()) throw IOException("no token")
        return AppInfoResult(token)
    }
}
