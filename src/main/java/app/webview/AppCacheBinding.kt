/*
 * Presents an AppCache as a WebTab, mapping tab calls onto cache fields, and uses the cache's
 * recycler slot to record which binding owns the web view; reload makes this binding the owner
 * after recycling the previous one.
 */
package app.webview

import android.webkit.WebView
import app.statusbar.StatusNavBarConfig
import app.theme.WebViewUtils
import app.web.WebTab
import superapp.bridge.JsBridge

open class AppCacheBinding(private val appCache: AppCache, private val data: AppData) :
    WebTab, AppCache.Recyclable {
    private var recycled: Boolean = false
    private var closable = false

    init {
        // Claims the recycler slot only while no URL has been loaded; otherwise the current owner
        // keeps it until reload.
        if (!isLoading()) appCache.recycler = this
    }

    override fun setActive(active: Boolean) {
        this.closable = active
    }

    /**
     * canGoBack and setDesktopMode share isDevConsoleShowed, while canGoForward reflects
     * setActive.
     */
    override val canGoBack: Boolean
        get() = appCache.isDevConsoleShowed

    override fun setListener(cs: AppCache.ChromeSettings) {
        this.appCache.chromeSettings = cs
    }

    override val canGoForward: Boolean
        get() = closable

    override fun loadUrl(url: String?) {
        this.appCache.lastLoadedUrl = url
    }

    override fun getSettings(): JsBridge {
        return appCache.js
    }

    override fun getChromeClient(): StatusNavBarConfig? {
        return appCache.statusNavBarConfig
    }

    override fun getView(): WebView? {
        return this.appCache.webView
    }

    override fun setDesktopMode(v: Boolean) {
        appCache.isDevConsoleShowed = v
    }

    override fun reload() {
        // Recycles a different previous owner, or else this binding itself, then resets recycled
        // so that a later recycle runs again.
        if (appCache.recycler != this) {
            appCache.recycler?.recycle()
            appCache.recycler = null
        } else {
            recycle()
        }
        recycled = false
        appCache.recycler = this
    }

    override fun setChromeClient(chromeClient: StatusNavBarConfig?) {
        this.appCache.statusNavBarConfig = chromeClient
    }

    override fun getChromeSettings(): AppCache.ChromeSettings {
        return this.appCache.chromeSettings
    }

    override fun isLoading(): Boolean {
        return !appCache.lastLoadedUrl.isNullOrBlank()
    }

    override fun isDestroyed(): Boolean {
        return data is AppData.AppDestination
    }

    override fun recycle() {
        // The flag makes repeated calls a no-op until reload clears it.
        if (recycled) return
        recycled = true
        // With AppDestination data the web view is only cleared and kept; with any other data it
        // is destroyed.
        if (!isDestroyed()) {
            appCache.webView?.destroy()
        } else {
            appCache.webView?.let {
                WebViewUtils.clearWebView(it)
            }
        }
    }
}
