/*
 * Checks WebViewCache, which keeps mini-app WebViews and their JavaScript bridges by tab id, and
 * checks how the browser uses the cache held by SuperappHolder. The cache keeps two tabs. A tab
 * pushed out while it is acquired is not destroyed until it is released. Releasing a tab removes
 * it, disposes its bridge and destroys its WebView. Teardown runs on the main looper, so each
 * check follows an idle. The second test follows a page from load, through a permission request
 * and a proxied request, to its close.
 */
package app.webview

import android.Manifest
import android.net.Uri
import android.os.Looper
import android.webkit.PermissionRequest
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import io.reactivex.rxjava3.disposables.Disposable
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.Assert.assertEquals
import app.resources.SuperappHolder
import app.superapp.browser.BrowserPage
import app.superapp.browser.MiniAppBridge
import app.webbridge.WebAppBridge
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import superapp.bridge.JsBridge

@RunWith(RobolectricTestRunner::class)
class WebViewCacheJobsTest {

    /**
     * Builds an entry with a new WebView and a bridge named AndroidBridge around the given
     * disposable, so a test can check whether it was disposed.
     */
    private fun entry(bridge: Disposable = Disposable.empty()) =
        AppCache(WebView(RuntimeEnvironment.getApplication()), JsBridge(bridge, "AndroidBridge"))

    /**
     * Two mini-app WebViews are kept; the one pushed out is torn down only once its tab is
     * released, and releasing a tab drops it and disposes its bridge.
     */
    @Test
    fun keepsTwoWebViewsAndTearsDownWhatIsNoLongerHeld() {
        val cache = WebViewCache()
        val first = entry()
        val second = entry()
        val thirdBridge = Disposable.empty()
        val third = entry(thirdBridge)

        // Tab 1 is acquired before it is saved, so being pushed out must not destroy it.
        cache.acquire(1)
        cache.saveTab(1, first)
        cache.saveTab(2, second)
        cache.saveTab(3, third)
        // Teardown is posted to the main looper, and idling runs it.
        shadowOf(Looper.getMainLooper()).idle()

        // Saving a third tab pushed out the oldest, tab 1, while tab 2 stays.
        assertNull(cache.findTab(1))
        assertSame(second, cache.findTab(2))
        assertFalse(shadowOf(first.webView).wasDestroyCalled())

        // Tab 1 is no longer held, so its pushed-out WebView is now destroyed.
        cache.release(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(first.webView).wasDestroyCalled())

        cache.acquire(3)
        // Releasing a tab that is still in the cache removes it as well.
        cache.release(3)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(cache.findTab(3))
        assertTrue(thirdBridge.isDisposed)
        assertTrue(shadowOf(third.webView).wasDestroyCalled())
        // Tab 2 was never held and is still cached, so nothing tears it down.
        assertFalse(shadowOf(second.webView).wasDestroyCalled())
    }

    /** The browser takes its WebView from the kit's cache, reports the finished load, takes the page's proxied requests, and gives the WebView back on close. */
    @Test
    fun browserTakesItsWebViewFromTheCache() {
        BrowserPage.signIn()
        val page = BrowserPage(BrowserPage.serverApp("Cache"))
        val cache = SuperappHolder.getApi()
        // The page's tab is keyed by its app id.
        val entry = cache.findTab(page.app.id)!!
        assertSame(page.webView, entry.webView)

        page.call("VKWebAppInit")
        assertEquals("VKWebAppInitResult", page.type())
        // Reporting 100 percent progress marks the browser ready.
        shadowOf(page.webView).webChromeClient.onProgressChanged(page.webView, 100)
        assertTrue(page.fragment.isBrowserReady)

        // The page asks for the camera, which the app does not hold: the user is asked for it.
        shadowOf(page.webView).webChromeClient.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.EMPTY
            // Only video capture is asked for, and grant and deny do nothing.
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>?) = Unit
            override fun deny() = Unit
        })
        page.idle()
        // Video capture maps to the CAMERA permission, which is requested from the page's
        // activity.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(page.controller.get()).lastRequestedPermission?.requestedPermissions?.toList())

        // The page's web proxy hands the body of a request it announced to the browser.
        val proxy = shadowOf(page.webView).getJavascriptInterface(MiniAppBridge.INTERFACE_NAME) as WebAppBridge
        // A request id must be announced before its body arrives. awaitResponse then returns the
        // body and content type stored for that id.
        proxy.onWebAppProxyAddAwaitRequest("r1")
        proxy.onWebAppProxyInterceptAsyncRequest("r1", "a=1", "text/plain")
        assertEquals("a=1" to "text/plain", proxy.getCallback()!!.awaitResponse("r1"))

        page.close()
        // Closing the page releases its tab: the tab leaves the cache, its bridge is disposed and
        // its WebView is destroyed.
        assertNull(cache.findTab(page.app.id))
        assertTrue(entry.js.bridge.isDisposed)
        assertTrue(shadowOf(page.webView).wasDestroyCalled())
        BrowserPage.signOut()
    }
}
