/*
 * Picks the mini app's own web view URL, or a page on the auth domain when that URL is null or
 * empty, and adds the ref parameter only when ref is non-empty.
 */
package app.util

import android.net.Uri
import app.core.AuthActivityArgs

/**
 * Links to mini apps.
 */
object LinkBuilder {

    /**
     * The link to open app [appId] by: its web view URL, or its page on the domain when it has
     * none, with [ref] as the "ref" parameter.
     */
    fun buildUrl(webViewUrl: String?, appId: Long, ref: String?): String {
        val url = if (webViewUrl.isNullOrEmpty()) "https://${AuthActivityArgs.domain}/app$appId" else webViewUrl
        return if (ref.isNullOrEmpty()) url else Uri.parse(url).buildUpon().appendQueryParameter("ref", ref).build().toString()
    }
}
