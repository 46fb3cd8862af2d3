/*
 * Turns a bare numeric id, a bare screen name or a link into a ResolvingResult holding the app,
 * its embedded URL and a group id. Links are normalized, and their path is matched to pull out a
 * slug. Slugs go through ResolveScreenNameRequest and must name an app screen, then GetApp loads
 * the app. resolveAppScreen either takes its webViewUrl as is or asks GetEmbeddedUrl for one.
 * Input that can't be resolved becomes an Observable.error with IllegalArgumentException rather
 * than a throw.
 */
package app.resolver

import android.net.Uri
import android.webkit.URLUtil
import app.core.AuthActivityArgs
import app.model.ResolvingResult
import app.model.WebApiApplication
import app.model.WebAppEmbeddedUrl
import app.net.ResolveScreenNameRequest
import app.request2.GetApp
import app.request2.GetEmbeddedUrl
import app.util.LinkBuilder
import device.UrlChecker
import io.reactivex.rxjava3.core.Observable
import pq.ScreenNameResult
import java.util.Locale

object ScreenResolver {
    private val APP_URL_REGEX = Regex("(/games)?/(app[-0-9]+)((?:_([-0-9]+)))?((?:.*))?")
    private val DOMAIN_REGEX = Regex("([a-z0-9.\\-]+)")
    private val PATH_REGEX = Regex("/([A-Za-z0-9._]+)")

    /**
     * Whole-string match on lowercase letters, digits, dots and hyphens: "12345" goes to
     * resolveApp with group 0, while "my.page" goes to a screen-name lookup; input with a slash,
     * colon or uppercase letter is handled as a link.
     */
    fun resolve(url: String, ref: String?): Observable<ResolvingResult> {
        return if (DOMAIN_REGEX.toPattern().matcher(url).matches()) {
            val id = url.toLongOrNull()

            if (id != null) {
                resolveApp(id, 0, url, ref)
            } else {
                resolveScreenName(url, url, ref)
            }
        } else {
            resolveFromUrl(url, ref)
        }
    }

    private fun resolveFromUrl(url: String, ref: String?): Observable<ResolvingResult> {
        val normalizedUrl = normalizeUrl(url)
        val uri = Uri.parse(normalizedUrl)
        return if (UrlChecker.isSupported(uri) && !uri.path.isNullOrEmpty()) {
            resolveFromUri(uri, normalizedUrl, ref)
        } else {
            Observable.error(IllegalArgumentException("Wrong url for screen resolving: $url"))
        }
    }

    private fun resolveFromUri(uri: Uri, url: String, ref: String?): Observable<ResolvingResult> {
        // The non-null assertion relies on resolveFromUrl having rejected null or empty paths;
        // trailing slashes are dropped so "/name/" still matches PATH_REGEX.
        val path = uri.path!!.trimEnd('/')

        // For "/games/app123_45/extra", group 2 is "app123", group 4 is "45" and the rest lands in
        // group 5, so the slug is "app123_45".
        val matcher1 = APP_URL_REGEX.toPattern().matcher(path)
        if (matcher1.matches()) {
            val ending = matcher1.group(4)
            val appId = buildString {
                append(matcher1.group(2))
                if (!ending.isNullOrBlank()) {
                    append("_")
                    append(ending)
                }
            }
            return resolveScreenName(appId, url, ref)
        }

        // Only a single path segment matches, so "/name" yields "name" while "/a/b" falls through
        // to the error.
        val matcher2 = PATH_REGEX.toPattern().matcher(path)
        if (matcher2.matches()) {
            val slug = matcher2.group(1)

            if (slug != null) {
                return resolveScreenName(slug, url, ref)
            }
        }

        return Observable.error(IllegalArgumentException("Wrong url for screen resolving: $url"))
    }

    private fun resolveScreenName(slug: String, url: String, ref: String?): Observable<ResolvingResult> {
        return ResolveScreenNameRequest(slug).execute().flatMap {
            resolveFromScreenInfo(url, ref, it)
        }
    }

    private fun resolveFromScreenInfo(url: String, ref: String?, info: ScreenNameResult): Observable<ResolvingResult> {
        return if (info.isAppScreen) {
            val appId = info.appId
            val groupId = info.groupId
            resolveApp(appId, groupId, url, ref)
        } else {
            Observable.error(IllegalArgumentException("Can't resolve screen for $url"))
        }
    }

    private fun resolveApp(
        appId: Long,
        groupId: Long,
        url: String,
        ref: String?
    ): Observable<ResolvingResult> {
        return GetApp(appId, ref).execute().flatMap {
            resolveAppScreen(url, appId, groupId, ref, it)
        }
    }

    private fun resolveAppScreen(
        url: String,
        appId: Long,
        groupId: Long,
        ref: String?,
        app: WebApiApplication
    ): Observable<ResolvingResult> {
        val actualWebViewUrl = app.webViewUrl

        // A mini app reached by its own id, with a non-empty webViewUrl, is resolved without a
        // second request.
        return if (app.isMiniApp && !actualWebViewUrl.isNullOrEmpty() && matchesAppId(url, appId)) {
            val result = ResolvingResult(app, WebAppEmbeddedUrl(actualWebViewUrl), groupId)
            Observable.just(result)
        } else {
            // Otherwise the embedded URL is requested, built by LinkBuilder when the input named
            // the app itself, else using the input URL unchanged.
            GetEmbeddedUrl(app.id, if (matchesAppId(url, appId)) LinkBuilder.buildUrl(app.webViewUrl, appId, ref) else url, ref = ref).execute().map {
                it.toScreenResult(app, groupId)
            }
        }
    }

    private fun WebAppEmbeddedUrl.toScreenResult(app: WebApiApplication, groupId: Long): ResolvingResult {
        return ResolvingResult(app, this, groupId)
    }

    private fun matchesAppId(url: String, appId: Long): Boolean {
        return url == appId.toString()
                || url == "app$appId"
                || url == "https://${AuthActivityArgs.domain}/app$appId"
    }

    private fun normalizeUrl(url: String): String {
        return if (URLUtil.isNetworkUrl(url)) {
            if (url.startsWith("http") || url.startsWith("https")) {
                url
            } else {
                val protocolEnding = url.indexOf("://")
                val protocol = url.subSequence(0, protocolEnding).toString().lowercase(Locale.ROOT)
                "$protocol${url.subSequence(protocolEnding, url.length)}"
            }
        } else if (url.startsWith("vkontakte://", ignoreCase = true) || url.startsWith("vk://", ignoreCase = true)) {
            url
        } else {
            "https://$url"
        }
    }
}
