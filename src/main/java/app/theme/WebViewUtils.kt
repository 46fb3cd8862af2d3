package app.theme

import android.webkit.WebView
import android.webkit.WebViewClient

object WebViewUtils {

    /**
     * Empties a WebView that is kept for reuse: the page is stopped and replaced by a blank one,
     * and its history dropped once the blank page has loaded, so the old page leaves no back entry.
     */
    fun clearWebView(webView: WebView) {
        webView.stopLoading()
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) = view.clearHistory()
        }
        webView.loadUrl("about:blank")
    }
}
