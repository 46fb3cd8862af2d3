/*
 * A stateless helper that resets a WebView before it is reused.
 */
package app.theme

import android.webkit.WebView

object WebViewUtils {

    /**
     * Empties a WebView that is kept for reuse: the page is stopped and replaced by a blank one,
     * and its history dropped.
     */
    fun clearWebView(webView: WebView) {
        webView.stopLoading()
        webView.loadUrl("about:blank")
        webView.clearHistory()
    }
}
