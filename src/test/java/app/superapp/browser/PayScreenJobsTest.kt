/*
 * Checks the round trip of a pay form opened from a mini-app page. The page's call starts the
 * browser activity for a result, and that activity loads the pay page in a PaymentBrowserFragment.
 * A message posted through the fragment's JavaScript bridge ends the activity with a result. That
 * result, handed back to the page's activity, becomes the page's result event. Robolectric neither
 * starts the activity nor delivers its result by itself, so the test builds the activity from the
 * recorded intent and passes the result back with receiveResult.
 */
package app.superapp.browser

import app.access.proxy
import app.browser.actions.BanInfoActions
import app.jsbridge.AndroidJsBridge
import com.vk.superapp.browser.ui.VkBrowserActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import superapp.bridge.DefaultPaymentsBridge
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappConfig
import app.core.DeviceInfo

/** A mini-app opens the pay screen; the pay page's result reaches the mini-app and the screen closes. */
@RunWith(RobolectricTestRunner::class)
class PayScreenJobsTest {

    @After
    fun tearDown() {
        // The test swaps in a config with every feature on. Restoring the default keeps that
        // config out of other tests.
        ServiceLocator.setConfig(SuperappConfig.Default)
        BrowserPage.signOut()
    }

    @Test
    fun payPageResultReachesTheMiniApp() {
        BrowserPage.signIn()
        ServiceLocator.setUiRouter(BanInfoActions())
        ServiceLocator.setGooglePayTapAndPay(DefaultPaymentsBridge())
        // Every call on this config returns a features object whose every call returns true, so
        // each feature check passes.
        ServiceLocator.setConfig(proxy<SuperappConfig> { _, _ -> proxy<SuperappConfig.Features> { _, _ -> true } })
        val page = BrowserPage(BrowserPage.serverApp("Shop"))

        page.call("VKWebAppOpenPayForm", """{"app_id":7,"action":"pay-to-user","params":{"amount":5}}""")
        val started = shadowOf(page.controller.get()).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(VkBrowserActivity::class.java, started.intent).setup()
        val fragment = controller.get().supportFragmentManager.fragments.single() as PaymentBrowserFragment
        // The fragment's WebView is shadowed so its loaded URL and JavaScript interface can be
        // read.
        val webView = shadowOf(fragment.webView!!)
        // The hash holds the app id, the action and the params' amount, percent-encoded into one
        // value: aid=7, action=pay-to-user, amount=5.
        assertEquals("https://${DeviceInfo.staticHost()}/vkpay?&hash=aid%3D7%26action%3Dpay-to-user%26amount%3D5", webView.lastLoadedUrl)

        (webView.getJavascriptInterface("AndroidBridge") as AndroidJsBridge).showMessage("""{"status":true,"amount":5}""")
        // The bridge message, reporting a paid amount of 5, is handled once the page idles, and
        // this ends the pay activity.
        page.idle()
        val pay = shadowOf(controller.get())
        // Finishing shows the result has been set; it is then handed to the page's activity by
        // hand.
        assertTrue(controller.get().isFinishing)
        shadowOf(page.controller.get()).receiveResult(started.intent, pay.resultCode, pay.resultIntent)
        page.idle()
        assertEquals("VKWebAppOpenPayFormResult" to 5, page.type() to page.data().getInt("amount"))
        // The pay activity is torn down so the second call starts with no pay screen open.
        controller.pause().stop().destroy()

        // The pay screen closed; the same page can pay again.
        page.call("VKWebAppOpenPayForm", """{"app_id":7,"action":"pay-to-user","params":{"amount":6}}""")
        // Another started activity of the same class shows the page can open the pay form again.
        assertEquals(VkBrowserActivity::class.java.name, shadowOf(page.controller.get()).nextStartedActivityForResult?.intent?.component?.className)
        page.close()
    }
}
