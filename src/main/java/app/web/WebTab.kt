package app.web

import android.webkit.WebView
import app.webview.AppCache
import settings.TabSettings
import webchrome.ChromeClient

/**
 * A browser tab wrapping a WebView; getView may return null, for example after the tab is
 * destroyed.
 */
interface WebTab {

    fun loadUrl(url: String?)
    fun reload()
    fun isLoading(): Boolean
    fun canGoBack(): Boolean
    fun canGoForward(): Boolean

    fun setActive(active: Boolean)
    fun isDestroyed(): Boolean
    fun recycle()

    fun getView(): WebView?
    fun getSettings(): TabSettings
    fun getChromeClient(): ChromeClient?
    fun setChromeClient(client: ChromeClient?)
    fun setListener(listener: AppCache.ChromeSettings)

    fun getNavigationState(): AppCache.ChromeSettings
    fun setDesktopMode(enabled: Boolean)
}
