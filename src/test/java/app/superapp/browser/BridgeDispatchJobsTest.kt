/*
 * Checks how bridge calls from a mini-app page are answered: each call ends in a Result or a
 * Failed event, and a failure names its reason in error_data. Events echo the request id the call
 * supplied. setUp signs a user in and installs the host's UI actions before every test, and
 * tearDown signs out.
 */
package app.superapp.browser

import android.app.Activity
import app.browser.actions.BanInfoActions
import app.core.ApiConfig
import com.vk.superapp.browser.internal.ui.communitypicker.VkCommunityPickerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import superapp.bridge.ServiceLocator
import testkit.TestServer

/** A mini-app page calls bridge methods and gets their Result / Failed events. */
@RunWith(RobolectricTestRunner::class)
class BridgeDispatchJobsTest {

    private var userId = 0L

    @Before
    fun setUp() {
        userId = BrowserPage.signIn()
        ServiceLocator.setUiRouter(BanInfoActions())
    }

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun pageCallsAndGetsItsEvents() {
        val page = BrowserPage(BrowserPage.serverApp("Quiz"))
        // The browser loads the app from the configured API host under the app path with its id.
        assertEquals("https://${ApiConfig.host}/app${page.app.id}", shadowOf(page.webView).lastLoadedUrl)

        page.call("VKWebAppInit", """{"request_id":"r1"}""")
        assertEquals("VKWebAppInitResult", page.type())
        assertEquals("r1", page.data().getString("request_id"))

        page.call("VKWebAppUsersSearch", """{"request_id":"r2"}""")
        // This app is not flagged internal, and its user search call fails with the reason Access
        // denied.
        assertEquals("VKWebAppUsersSearchFailed", page.type())
        assertEquals("Access denied" to "r2", page.data().getJSONObject("error_data").getString("error_reason") to page.data().getString("request_id"))

        // The host's community picker opens; the user backs out of it.
        TestServer.server.addGroup("Club", admins = listOf(userId))
        page.call("VKWebAppAddToCommunity", """{"request_id":"r3"}""")
        val picker = shadowOf(page.controller.get()).nextStartedActivityForResult
        assertEquals(VkCommunityPickerActivity::class.java.name, picker.intent.component?.className)
        // Backing out is a cancelled result with no intent, which reaches the page as a User
        // denied failure with the original request id.
        page.fragment.onActivityResult(106, Activity.RESULT_CANCELED, null).also { page.idle() }
        assertEquals("VKWebAppAddToCommunityFailed", page.type())
        assertEquals("User denied" to "r3", page.data().getJSONObject("error_data").getString("error_reason") to page.data().getString("request_id"))

        // Called without a request id, so only the failure reason is checked.
        page.call("VKWebAppGetClientVersion")
        assertEquals("Unsupported platform", page.data().getJSONObject("error_data").getString("error_reason"))
        page.close()
    }
}
