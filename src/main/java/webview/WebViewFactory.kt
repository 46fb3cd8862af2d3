package webview

import android.webkit.WebView

/**
 * Creation and setup are separate calls; configure accepts any WebView, not only ones from create.
 */
interface WebViewFactory {

    /**
     * Creates a new [WebView] instance.
     *
     * @return A newly created [WebView] instance.
     */
    fun create(): WebView

    /**
     * Configures the given [webView].
     *
     * @param webView The [WebView] instance to configure.
     */
    fun configure(webView: WebView)
}
