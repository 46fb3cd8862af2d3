/*
 * Checks that an in-app purchase fails with "Unsupported platform" both under the default
 * purchases bridge and under a host bridge that allows the app, and that native payment reports
 * false. The test replaces global ServiceLocator bridges and puts the default purchases bridge
 * back before going on; tearDown signs out.
 */
package app.bridge.handlers

import android.app.Activity
import app.superapp.browser.BrowserPage
import app.webapp.PaymentType
import io.reactivex.rxjava3.core.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import superapp.bridge.DefaultProfileBridge
import superapp.bridge.DefaultSuperappPurchasesBridge
import superapp.bridge.PurchaseFlowClient
import superapp.bridge.ServiceLocator

/** An in-app purchase goes to the kit's purchase bridge, which by default sells nothing; nor can it pay natively. */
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

        // A host billing that allows the app: Play services are checked first (this device has none valid).
        var asked = false
        ServiceLocator.setPurchasesBridge(object : PurchaseFlowClient {
            // The bridge reports itself available and lists the page's app id, so the refusal
            // cannot come from either check.
            override val isAvailable = true
            override fun allowedIds() = listOf(page.app.id)
            override fun makeInAppPurchase(merchantProductId: String, paymentType: PaymentType, activity: Activity) =
                Single.just(PurchaseFlowClient.PurchaseResult(PurchaseFlowClient.PurchaseStatus.ERROR)).also { asked = true }
        })
        page.call("VKWebAppMakeInAppPurchase", """{"merchant_product_id":"gems_100","purchase_type":"mini_app_inapp"}""")
        // The pair compares the unchanged reason with asked still false, so the host bridge was
        // never asked to buy.
        assertEquals("Unsupported platform" to false, page.data().getJSONObject("error_data").getString("error_reason") to asked)
        // The default bridge is restored so later calls in this run use it again.
        ServiceLocator.setPurchasesBridge(DefaultSuperappPurchasesBridge())

        ServiceLocator.setGooglePayTransactions(DefaultProfileBridge())
        // The call sends no parameters.
        page.call("VKWebAppIsNativePaymentEnabled")
        assertEquals("VKWebAppIsNativePaymentEnabledResult" to false, page.type() to page.data().getBoolean("result"))
        page.close()
    }
}
