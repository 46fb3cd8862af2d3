package app.bridge.handlers

import app.superapp.browser.BrowserPage
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testkit.TestServer

/** J32, J35: a mini-app page asks about a community and about its scopes. */
@RunWith(RobolectricTestRunner::class)
class CommunityJobsTest {

    private val server = TestServer.server
    private var userId = 0L

    @Before
    fun setUp() {
        userId = BrowserPage.signIn("Olga", "Berg")
    }

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun groupInfoComesBackForTheGroupId() {
        val groupId = server.addGroup("Readers")
        val page = BrowserPage(BrowserPage.serverApp("Notes"))

        page.call("VKWebAppGetGroupInfo", """{"group_id":$groupId}""")

        assertEquals("VKWebAppGetGroupInfoResult", page.type())
        assertEquals("Readers", page.data().getString("name"))
        page.close()
    }

    @Test
    fun allowedScopesAreCheckedOneByOne() {
        val page = BrowserPage(BrowserPage.serverApp("Notes"))
        server.grantScopes(userId, page.app.id, "friends")

        page.call("VKWebAppCheckAllowedScopes", """{"scopes":"friends, photos"}""")

        assertEquals("VKWebAppCheckAllowedScopesResult", page.type())
        assertEquals(mapOf("friends" to true, "photos" to false), page.data().getJSONArray("result").toMap())
        page.close()
    }

    private fun JSONArray.toMap() = (0 until length()).associate { getJSONObject(it).let { o -> o.getString("scope") to o.getBoolean("allowed") } }
}
