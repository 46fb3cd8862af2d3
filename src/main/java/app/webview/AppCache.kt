/*
 * Holds one app's web state (web view, JS bridge, last URL, bar config, fullscreen chrome settings
 * and flags), which a binding reads and updates.
 */
package app.webview

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.statusbar.StatusNavBarConfig
import superapp.bridge.JsBridge

data class AppCache(
    val webView: WebView?,
    val js: JsBridge,
    var lastLoadedUrl: String? = null,
    var statusNavBarConfig: StatusNavBarConfig? = null,
    var chromeSettings: ChromeSettings = ChromeSettings(),
    var recycler: Recyclable? = null,
    var isSwipeToCloseEnabled: Boolean = true,
    var isDevConsoleShowed: Boolean = true
) {
    /**
     * AppCacheBinding registers itself here as the party that releases the web view.
     */
    interface Recyclable {
        fun recycle()
    }

    data class ChromeSettings(
        val fullScreenView: View? = null,
        val customViewCallback: WebChromeClient.CustomViewCallback? = null
    )
}
