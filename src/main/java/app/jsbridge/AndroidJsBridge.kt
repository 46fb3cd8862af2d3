/*
 * Exposes two methods to the page's JavaScript and forwards each one to the presenter.
 */
package app.jsbridge

import android.webkit.JavascriptInterface
import app.presenter.AppPresenter
import app.util.MainThread

/**
 * What the pay page calls: a message (the payment token) for the screen, and closing it. Page
 * calls arrive on the bridge's own thread and are handed to the UI thread.
 */
class AndroidJsBridge(private val presenter: AppPresenter) {

    @JavascriptInterface
    fun showMessage(token: String) {
        // @JavascriptInterface methods are not called on the UI thread, so each call is posted
        // there before it touches the presenter.
        MainThread.runOnUiThread { presenter.showMessage(token) }
    }

    @JavascriptInterface
    fun dismiss() {
        MainThread.runOnUiThread { presenter.dismiss() }
    }
}
