package oauth

import app.core.ApiConfig
import app.core.AppContext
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
 * An answer without "access_token" fails with its error description.
 */
class AuthorizeRequest(
    private val url: String,
    private val args: AuthArgs,
    private val grantType: String
) {
    fun execute(manager: AppContext): Observable<AppInfoResult> =
        Observable.fromCallable { send(manager) }.subscribeOn(Schedulers.io())

    private fun send(manager: AppContext): AppInfoResult {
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
            .build()
        val text = ApiConfig.okHttpProvider().getClient()
            .newCall(Request.Builder().url(url).post(body).build())
            .execute()
            .use { it.body?.string() ?: throw IOException("empty answer from $url") }
        val json = JSONObject(text)
        val token = json.optString("access_token")
        if (token.isEmpty()) throw IOException(json.optString("error_description", json.optString("error", "no token")))
        return AppInfoResult(token)
    }
}
