/*
 * Exercises order polling and the order and subscription boxes of a mini-app page. The first two
 * tests drive LimitedPager directly, with a lambda in place of the server that records the id each
 * request gets and decides when an answer counts as loaded. The last two open a BrowserPage
 * against the test server and send bridge calls with page.call. They then click the dialogs as
 * they appear in turn and read the event the page received through page.type and page.data. Each
 * page test signs in first, then closes the page and signs out, so no session carries into the
 * next test.
 */
package app.superapp.browser

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import superapp.browser.R
import testkit.TestServer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OrderPollingJobsTest {

    /**
     * Minimal SubscriptionInfo whose loaded flag and id are fixed when it is built, so a test
     * decides exactly which answer stops the polling.
     */
    private class Order(private val id: Int, private val loaded: Boolean) : SubscriptionInfo {
        override fun isLoaded() = loaded
        override fun getOrderId() = id
    }

    /** An order is polled 200 ms apart, each time with the id of the last answer, until it is loaded. */
    @Test
    fun pollsTheOrderUntilItIsLoaded() {
        val asked = ArrayList<Int?>()
        val pager = LimitedPager(5) { lastId ->
            asked.add(lastId)
            // Only the third answer is loaded. Calls one and two return id 7 unloaded, so the
            // pager asks again, and the third answer stops it.
            Observable.just(Order(7, loaded = asked.size == 3))
        }
        // The timeout fails the test after five seconds instead of hanging it if the pager never
        // finishes.
        val order = pager.delayedPing().timeout(5, TimeUnit.SECONDS).blockingGet()!!
        // The first request gets null because there is no earlier answer. The later ones get 7,
        // the id of the answer before them.
        assertEquals(listOf(null, 7, 7), asked)
        assertEquals(true, order.isLoaded())
    }

    @Test
    fun stopsAtTheMaximumAndGivesTheLastAnswer() {
        var calls = 0
        // No answer is ever loaded, so only the cap of 2 can stop the polling. Each answer's id is
        // its call number, which shows which answer comes back.
        val pager = LimitedPager(2) { _ ->
            calls++
            Observable.just(Order(calls, loaded = false))
        }
        val order = pager.delayedPing(1).timeout(5, TimeUnit.SECONDS).blockingGet()!!
        // Two calls and an order id of 2 show the pager made exactly as many requests as its cap
        // and returned the last answer, not the first.
        assertEquals(2, calls)
        assertFalse(order.isLoaded())
        assertEquals(2, order.getOrderId())
    }

    /** The order box shows, the user pays the order; the kit's billing leaves it unpaid, so the page learns it failed. */
    @Test
    fun orderBoxPaysAndPollsTheOrder() {
        BrowserPage.signIn()
        // Work scheduled on the computation scheduler runs on the test thread instead, so the
        // polling the order starts has finished when page.idle returns.
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        val page = BrowserPage(BrowserPage.serverApp("Shop"))

        page.call("VKWebAppShowOrderBox", """{"type":"item","item":"sword"}""")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        page.idle()
        // Once the order box is confirmed and the page idles, the latest dialog is the payment
        // one.
        val order = ShadowDialog.getLatestDialog() as AlertDialog
        order.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        page.idle()

        // The kit's billing never marks the order paid, so polling ends without a loaded order and
        // the page gets the failed event.
        assertEquals("VKWebAppShowOrderBoxFailed", page.type())
        assertEquals("Unknown error", page.data().getJSONObject("error_data").getString("error_reason"))
        page.close()
        BrowserPage.signOut()
    }

    /**
     * The subscription box shows the item's price and period; confirmed, the kit's billing
     * leaves it unpaid and the page learns it failed; cancelled, the page gets the subscription's id; a box the user turns down is denied.
     */
    @Test
    fun subscriptionBoxConfirmsThenCancels() {
        BrowserPage.signIn()
        val app = BrowserPage.serverApp("Club")
        // An offer with price 3 and period 30. The box's title must end with "3 votes, 30 days.".
        TestServer.server.addSubscriptionOffer(app.id, "gold", 3, 30)
        superapp.bridge.ServiceLocator.setUiImage(superapp.bridge.DefaultPaymentsUi)
        val page = BrowserPage(app)

        page.call("VKWebAppShowSubscriptionBox", """{"action":"create","item":"gold"}""")
        val box = ShadowDialog.getLatestDialog()
        val title = box.findViewById<android.view.View>(R.id.content).findViewById<TextView>(R.id.title).text
        assertTrue(title.toString(), title.endsWith("3 votes, 30 days."))
        // Inside the buttons container, the view with the title id is the confirm button.
        box.findViewById<android.view.View>(R.id.buttons).findViewById<TextView>(R.id.title).performClick()
        page.idle()
        assertEquals("VKWebAppShowSubscriptionBoxFailed", page.type())
        // Confirming leaves exactly one subscription in the "waiting" state on the server. single
        // fails if there is none or more than one, and its key is the id used below.
        val id = TestServer.server.subscriptions(app.id).entries.single { it.value == "waiting" }.key

        // Cancelling shows no dialog, so the result and the server's "cancelled" state are checked
        // straight after the call.
        page.call("VKWebAppShowSubscriptionBox", """{"action":"cancel","subscription_id":$id}""")
        assertEquals("VKWebAppShowSubscriptionBoxResult", page.type())
        assertEquals(id, page.data().getLong("subscription_id"))
        assertEquals("cancelled", TestServer.server.subscriptions(app.id)[id])

        page.call("VKWebAppShowSubscriptionBox", """{"action":"resume","subscription_id":$id}""")
        // Resuming asks the user first. Tapping cancel turns it down, and the page receives that
        // as "User denied".
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.cancel).performClick()
        page.idle()
        assertEquals("User denied", page.data().getJSONObject("error_data").getString("error_reason"))
        page.close()
        BrowserPage.signOut()
    }
}
