package app.superapp.browser

import app.core.ApiConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J30: a mini-app page calls bridge methods and gets their Result / Failed events. */
@RunWith(RobolectricTestRunner::class)
class BridgeDispatchJobsTest {

    @Test
    fun pageCallsAndGetsItsEvents() {
        val page = BrowserPage(BrowserPage.app(51))
        assertEquals("https://${ApiConfig.host}/app51", shadowOf(page.webView).lastLoadedUrl)

        page.call("VKWebAppInit", """{"request_id":"r1"}""")
        assertEquals("VKWebAppInitResult", page.event().getString("type"))
        assertEquals("r1", page.event().getJSONObject("data").getString("request_id"))

        page.call("VKWebAppUsersSearch")
        assertEquals("VKWebAppUserFound".replace("UserFound", "UsersSearchFailed"), page.event().getString("type"))
        assertEquals("Access denied", page.event().getJSONObject("data").getJSONObject("error_data").getString("error_reason"))
        page.close()
    }
}
