package app.superapp.browser

import app.core.ApiConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J30: a mini-app page calls bridge methods and gets their Result / Failed events. */
@RunWith(RobolectricTestRunner::class)
class BridgeDispatchJobsTest {

    @Before
    fun setUp() {
        BrowserPage.signIn()
    }

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun pageCallsAndGetsItsEvents() {
        val page = BrowserPage(BrowserPage.serverApp("Quiz"))
        assertEquals("https://${ApiConfig.host}/app${page.app.id}", shadowOf(page.webView).lastLoadedUrl)

        page.call("VKWebAppInit", """{"request_id":"r1"}""")
        assertEquals("VKWebAppInitResult", page.type())
        assertEquals("r1", page.data().getString("request_id"))

        page.call("VKWebAppUsersSearch")
        assertEquals("VKWebAppUsersSearchFailed", page.type())
        assertEquals("Access denied", page.data().getJSONObject("error_data").getString("error_reason"))

        page.call("VKWebAppGetClientVersion")
        assertEquals("Unsupported platform", page.data().getJSONObject("error_data").getString("error_reason"))
        page.close()
    }
}
