package app.bridge.handlers

import app.superapp.browser.BrowserPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import superapp.bridge.DefaultProfileBridge
import superapp.bridge.ServiceLocator

/** J37: an in-app purchase goes to the kit's purchase bridge, which by default sells nothing; nor can it pay natively. */
@RunWith(RobolectricTestRunner::class)
class PaymentsJobsTest {

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun purchaseIsRefusedByTheDefaultBilling() {
        BrowserPage.signIn()
        val page = BrowserPage(BrowserPage.serverApp("Shop"))

        page.call("VKWebAppMakeInAppPurchase", """{"merchant_product_id":"gems_100","purchase_type":"item"}""")

        assertEquals("VKWebAppMakeInAppPurchaseFailed", page.type())
        assertEquals("Unsupported platform", page.data().getJSONObject("error_data").getString("error_reason"))

        ServiceLocator.setGooglePayTransactions(DefaultProfileBridge())
        page.call("VKWebAppIsNativePaymentEnabled")
        assertEquals("VKWebAppIsNativePaymentEnabledResult" to false, page.type() to page.data().getBoolean("result"))
        page.close()
    }
}
