/*
 * Declares the operations on one web tab: loading a URL and reading its navigation state, marking
 * it active, checking whether it is destroyed, recycling it, reaching its WebView and bridge
 * settings, and setting its chrome client, listener and desktop mode.
 */
package app.web

import android.webkit.WebView
import app.webview.AppCache
import app.statusbar.StatusNavBarConfig
import superapp.bridge.JsBridge

interface WebTab {

    fun loadUrl(url: String?)
    fun reload()
    fun isLoading(): Boolean
    val canGoBack: Boolean
    val canGoForward: Boolean

    fun setActive(active: Boolean)
    fun isDestroyed(): Boolean
    fun recycle()

    fun getView(): WebView?
    fun getSettings(): JsBridge
    fun getChromeClient(): StatusNavBarConfig?
    fun setChromeClient(client: StatusNavBarConfig?)
    fun setListener(listener: AppCache.ChromeSettings)

    fun getChromeSettings(): AppCache.ChromeSettings
    fun setDesktopMode(enabled: Boolean)
}
