/*
 * Methods exposed to the page's JavaScript. Each one forwards to the WebAppCallback from
 * getCallback, and the call is dropped silently when that returns null. WebView runs
 * JavascriptInterface methods on its own background thread, not the UI thread.
 */
package app.webbridge

import android.webkit.JavascriptInterface
import superapp.bridge.ServiceLocator

interface WebAppBridge {
    
    fun getCallback(): WebAppCallback?

    @JavascriptInterface
    fun onWebAppCheckHost(url: String): Boolean {
        // The url argument is not read. checkHost is called and the answer is always false.
        ServiceLocator.checkHost()
        return false
    }

    @JavascriptInterface
    fun onWebAppProxyDeviceInfo(info: String) {
        getCallback()?.sendDeviceInfo(info)
    }

    /**
     * Registers a request id that a later respondToRequest or awaitResponse refers to.
     */
    @JavascriptInterface
    fun onWebAppProxyAddAwaitRequest(requestId: String) {
        getCallback()?.onAwaitRequest(requestId)
    }

    @JavascriptInterface
    fun onWebAppProxyInterceptAsyncRequest(requestId: String, body: String, contentType: String) {
        getCallback()?.respondToRequest(requestId, body, contentType)
    }
}
