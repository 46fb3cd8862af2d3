package app.superapp.browser

import android.Manifest
import android.app.Activity
import android.content.Intent
import app.jsbridge.AndroidJsBridge
import com.vk.superapp.browser.ui.VkBrowserActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import superapp.bridge.DefaultPaymentsBridge
import superapp.bridge.ServiceLocator
import app.core.DeviceInfo

/** J45: the pay screen loads the pay page, which asks the user for a contact through its own bridge. */
@RunWith(RobolectricTestRunner::class)
class PayScreenJobsTest {

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun payPageLoadsAndAsksForAContact() {
        BrowserPage.signIn()
        ServiceLocator.setGooglePayTapAndPay(DefaultPaymentsBridge())
        val args = PaymentBrowserFragment.Builder("vkpay&hash=aid%3D7").setForResult().args
        val intent = VkBrowserActivity.createIntent(RuntimeEnvironment.getApplication(), PaymentBrowserFragment::class.java, args)
        val controller = Robolectric.buildActivity(VkBrowserActivity::class.java, intent).setup()
        val fragment = controller.get().supportFragmentManager.fragments.single() as PaymentBrowserFragment
        val webView = shadowOf(fragment.webView!!)
        assertEquals("https://${DeviceInfo.staticHost()}/vkpay?&hash=aid%3D7", webView.lastLoadedUrl)

        shadowOf(controller.get().application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        (webView.getJavascriptInterface("AndroidBridge") as AndroidJsBridge).dismiss()
        val picker = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)

        fragment.onActivityResult(21, Activity.RESULT_CANCELED, null)
        val event = JSONObject(webView.lastEvaluatedJavascript.substringAfter("{detail: ").substringBeforeLast("}));"))
        assertEquals("VKWebAppOpenContactsFailed", event.getString("type"))
        controller.pause().stop().destroy()
    }
}
