/*
 * Drives a signed-in BrowserPage through the two pixel calls. It checks the event type of each
 * page reply and the last two stat records on the test server.
 */
package api

import app.superapp.browser.BrowserPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testkit.TestServer

/** Retargeting and conversion hits of a mini-app's ad pixel reach the server with their parameters. */
@RunWith(RobolectricTestRunner::class)
class PixelJobsTest {

    /**
     * Signs out after each test, so the next one starts with no user.
     */
    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun retargetingAndConversionHits() {
        BrowserPage.signIn("Petr", "Ivanov")
        val page = BrowserPage(BrowserPage.serverApp("Shop"))

        page.call("VKWebAppRetargetingPixel", """{"pixel_code":"VK-RTRG-1","event":"add_to_cart","target_group_id":12}""")
        assertEquals("VKWebAppRetargetingPixelResult", page.type())
        page.call("VKWebAppConversionHit", """{"pixel_code":"VK-RTRG-1","conversion_event":"purchase","conversion_value":12}""")
        assertEquals("VKWebAppConversionHitResult", page.type())

        // The two hits are the latest records, in call order.
        val hits = TestServer.server.statEvents.takeLast(2)
        assertEquals(listOf("ads.retargetingHit", "ads.conversionHit"), hits.map { it.name })
        assertEquals(listOf("add_to_cart", "12", "${page.app.id}"), hits[0].params.let { listOf(it["event"], it["target_group_id"], it["app_id"]) })
        // The integer 12 sent as conversion_value reaches the server as "12.0", so it travels as a
        // floating-point number.
        assertEquals("12.0", hits[1].params["conversion_value"])
        page.close()
    }
}
