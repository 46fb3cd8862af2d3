package api

import app.core.ApiConfig
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testkit.TestServer

/** J39: retargeting and conversion hits of an ad pixel reach the server with their parameters. */
@RunWith(RobolectricTestRunner::class)
class PixelJobsTest {

    @After
    fun tearDown() {
        ApiConfig.setCredentials(null, null)
        RxAndroidPlugins.reset()
    }

    @Test
    fun retargetingAndConversionHits() {
        TestServer.mainThreadNow()
        val server = TestServer.server
        val appId = server.addApp("Shop")
        ApiConfig.setCredentials(server.issueToken(server.addUser("Petr", "Ivanov")), null)
        val pixels: PixelApi = HttpPixelApi()
        val base = PixelApi.BasePixelParams("VK-RTRG-1", null, appId)

        assertTrue(pixels.sendRetargeting(PixelApi.RetargetingHitParams(base, "add_to_cart", 12L, null, null, null)).blockingFirst())
        assertTrue(pixels.sendConversion(PixelApi.ConversionHitParams(base, "purchase", 12f)).blockingFirst())

        val hits = server.statEvents.takeLast(2)
        assertEquals(listOf("ads.retargetingHit", "ads.conversionHit"), hits.map { it.name })
        assertEquals(listOf("add_to_cart", "12", "$appId"), hits[0].params.let { listOf(it["event"], it["target_group_id"], it["app_id"]) })
        assertEquals("12.0", hits[1].params["conversion_value"])
    }
}
