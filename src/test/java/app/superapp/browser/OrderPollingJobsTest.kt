package app.superapp.browser

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OrderPollingJobsTest {

    private class Order(private val id: Int, private val loaded: Boolean) : SubscriptionInfo {
        override fun isLoaded() = loaded
        override fun getOrderId() = id
    }

    /** J37: an order is polled 200 ms apart, each time with the id of the last answer, until it is loaded. */
    @Test
    fun pollsTheOrderUntilItIsLoaded() {
        val asked = ArrayList<Int?>()
        val pager = LimitedPager(5) { lastId ->
            asked.add(lastId)
            Observable.just(Order(7, loaded = asked.size == 3))
        }
        val order = pager.delayedPing().timeout(5, TimeUnit.SECONDS).blockingGet()!!
        assertEquals(listOf(null, 7, 7), asked)
        assertEquals(true, order.isLoaded())
    }

    @Test
    fun stopsAtTheMaximumAndGivesTheLastAnswer() {
        var calls = 0
        val pager = LimitedPager(2) { _ ->
            calls++
            Observable.just(Order(calls, loaded = false))
        }
        val order = pager.delayedPing(1).timeout(5, TimeUnit.SECONDS).blockingGet()!!
        assertEquals(2, calls)
        assertFalse(order.isLoaded())
        assertEquals(2, order.getOrderId())
    }

    /** J37: the order box shows, the user pays the order; the kit's billing leaves it unpaid, so the page learns it failed. */
    @Test
    fun orderBoxPaysAndPollsTheOrder() {
        BrowserPage.signIn()
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        val page = BrowserPage(BrowserPage.serverApp("Shop"))

        page.call("VKWebAppShowOrderBox", """{"type":"item","item":"sword"}""")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        page.idle()
        val order = ShadowDialog.getLatestDialog() as AlertDialog
        order.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        page.idle()

        assertEquals("VKWebAppShowOrderBoxFailed", page.type())
        assertEquals("Unknown error", page.data().getJSONObject("error_data").getString("error_reason"))
        page.close()
        BrowserPage.signOut()
    }
}
