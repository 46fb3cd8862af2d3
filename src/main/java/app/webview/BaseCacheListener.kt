/*
 * Disposes of WebViews whose entries leave the tab cache. On the UI thread, it removes the entry's
 * JavaScript interface, clears the cache, detaches the clients and destroys the WebView. Entries
 * with no WebView are skipped.
 */
package app.webview

import android.webkit.WebViewClient
import app.util.MainThread
import app.web.TabListener

open class BaseCacheListener : TabListener
{
    // The entry passed in is the one leaving the cache, and its WebView is unusable after this
    // runs.
    override fun onTabAdded(tabId: Long, removedEntry: AppCache) {
        val webView = removedEntry.webView
        val interfaceName = removedEntry.js.interfaceName

        webView?.run {
            MainThread.runOnUiThread {
                removeJavascriptInterface(interfaceName)
                clearCache(true)
                webViewClient = WebViewClient()
                webChromeClient = null
                destroy()
            }
        }
    }

    override fun onTabReplaced(tabId: Long, oldEntry: AppCache, newEntry: AppCache) {
        // When the replacement holds the same WebView instance, that WebView is still in use and
        // is left alone.
        if (oldEntry.webView != newEntry.webView) {
            val webView = oldEntry.webView
            val interfaceName = oldEntry.js.interfaceName

            webView?.run {
                MainThread.runOnUiThread {
                    removeJavascriptInterface(interfaceName)
                    clearCache(true)
                    webViewClient = WebViewClient()
                    webChromeClient = null
                    destroy()
                }
            }
        }
    }
}
