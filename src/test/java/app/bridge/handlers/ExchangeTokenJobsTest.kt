/*
 * Tests the exchange-token sign-in and the community-token call from a mini-app page. A listener
 * added to AuthLib in setUp collects every auth result into results, and tearDown removes it and
 * signs out, so one test's results never reach another. Pages for the exchange method are built by
 * internalApp(), which registers a fresh app on the server and marks it internal in the parsed
 * JSON. Each test issues or invents a token, calls the bridge method, and checks the page's reply
 * type together with the collected results or the stored session.
 */
package app.bridge.handlers

import api.ApiResponse
import app.auth2.AuthLib
import app.auth2.AuthListener
import app.model.WebApiApplication
import app.superapp.browser.BrowserPage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.vk.superapp.browser.ui.VkBrowserActivity
import nu.BanInfo
import org.robolectric.RobolectricTestRunner
import testkit.TestServer

/** A mini-app page signs a user in with an exchange token (VKWebAppAuthByExchangeToken) and gets the user's and a community's tokens. */
@RunWith(RobolectricTestRunner::class)
class ExchangeTokenJobsTest {

    /**
     * Filled only by the listener; the success test expects exactly one entry and the
     * refused-token test none.
     */
    private val results = mutableListOf<ApiResponse>()
    private val listener = object : AuthListener {
        override fun onAuthResult(authResult: ApiResponse) {
            results += authResult
        }
    }

    @Before
    fun setUp() {
        // Registered before any page call, so a result sent during the call is caught.
        AuthLib.addCallback(listener)
    }

    @After
    fun tearDown() {
        AuthLib.removeCallback(listener)
        BrowserPage.signOut()
    }

    /** The method is for the platform's own (internal) mini-apps only. */
    private fun internalApp() = WebApiApplication.parse(
        JSONObject().put("id", TestServer.server.addApp("Login")).put("title", "Login").put("type", "mini_app").put("is_vkui_internal", true)
    )

    @Test
    fun pageSignsTheTokensUserIn() {
        // The auth kit is started before signing in, so the account storage read below is the
        // kit's.
        com.vk.auth.AuthTestKit.start()
        // The page runs as a different signed-in user than the token's user, so the result below
        // can only name the token's user.
        BrowserPage.signIn()
        val userId = TestServer.server.addUser("Vera", "Lind")
        val token = TestServer.server.issueExchangeToken(userId)
        val page = BrowserPage(internalApp())

        page.call("VKWebAppAuthByExchangeToken", """{"exchange_token":"$token"}""")

        assertEquals(page.event().toString(), "VKWebAppAuthByExchangeTokenSuccess", page.type())
        // Exactly one auth result, and it is for the token's user.
        assertEquals(listOf(userId), results.map { it.userId.value })
        // the kit's session is the signed-in user's
        com.vk.auth.AuthTestKit.waitFor { app.auth2.AccountManager.getStorageKeys()?.userId?.value == userId }
        // The stored access token and user id must equal those in the single auth result.
        assertEquals(results.single().accessToken to userId, app.auth2.AccountManager.getStorageKeys()?.let { it.accessToken to it.userId.value })
        page.close()
    }

    /** A token the server does not know signs nobody in: the page gets the Failed event. */
    @Test
    fun refusedExchangeTokenFailsOnThePage() {
        BrowserPage.signIn()
        val page = BrowserPage(internalApp())

        page.call("VKWebAppAuthByExchangeToken", """{"exchange_token":"no-such-token"}""")

        assertEquals("VKWebAppAuthByExchangeTokenFailed", page.type())
        // A refused token sends nothing to the AuthLib listeners.
        assertEquals(emptyList<ApiResponse>(), results)
        page.close()
    }

    /** A blocked user's token opens the ban page; once it closes, the page gets the Failed event. */
    @Test
    fun blockedUsersExchangeFailsWhenTheBanPageCloses() {
        BrowserPage.signIn()
        val userId = TestServer.server.addUser("Ivo", "Marr")
        val token = TestServer.server.issueExchangeToken(userId)
        // The ban is applied after the token is issued, so the token itself is known to the server
        // and only the ban stops the sign-in.
        TestServer.server.banUser(userId, "Spam")
        val page = BrowserPage(internalApp())

        page.call("VKWebAppAuthByExchangeToken", """{"exchange_token":"$token"}""")
        // The ban page is the next activity started by the page's activity; it is built from that
        // intent and set up so its arguments can be read.
        val banPage = Robolectric.buildActivity(VkBrowserActivity::class.java, shadowOf(page.controller.get()).nextStartedActivity).setup()
        assertEquals("Spam", banPage.intent.getBundleExtra("args")?.getParcelable<BanInfo>("ban_info")?.message)
        // Finishing and then driving the lifecycle to destroy closes the ban page; idle lets the
        // Failed event reach the page.
        banPage.get().finish()
        banPage.pause().stop().destroy()
        page.idle()

        assertEquals("VKWebAppAuthByExchangeTokenFailed", page.type())
        page.close()
    }

    /** The page gets a token of the community asked (the user's token: ScopeGrantJobsTest). */
    @Test
    fun pageGetsTheCommunitysToken() {
        val userId = BrowserPage.signIn()
        val groupId = TestServer.server.addGroup("Club", admins = listOf(userId))
        val page = BrowserPage(BrowserPage.serverApp("Tokens"))
        val appId = page.app.id

        page.call("VKWebAppGetCommunityToken", """{"app_id":$appId,"group_id":$groupId,"scope":"messages"}""")
        // communityTokenOf maps the returned token back to its (group, app) pair; the app id is
        // widened to Long so the pairs compare equal, and the page's event is the failure message.
        assertEquals(page.event().toString(), groupId to appId.toLong(), TestServer.server.communityTokenOf(page.data().getString("access_token")))
        page.close()
    }
}
