/*
 * Forwards each page start and finish to the fragment's presenter as setLoading(true) and
 * setLoading(false), so every redirect or new page marks the screen loading again until it
 * finishes. shouldOverrideUrlLoading passes the request URL as a string to shouldOverrideUrl,
 * which subclasses override; the default false lets the WebView load every link.
 */
package app.superapp.browser

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The WebView client of a browser screen: it tells the presenter when a page starts and finishes
 * loading, and lets a screen keep or send away the links the page opens ([shouldOverrideUrl]).
 */
open class BaseWebClient(protected val fragment: CatalogBanner) : WebViewClient() {

    /** True when the screen handles [url] itself and the WebView must not load it. */
    open fun shouldOverrideUrl(url: String): Boolean = false

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        shouldOverrideUrl(request.url.toString())

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        fragment.presenter.setLoading(true)
    }

    override fun onPageFinished(view: WebView, url: String) {
        fragment.presenter.setLoading(false)
    }
}
