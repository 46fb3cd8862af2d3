/*
 * Drives a mini-app page against the shared test server for community and scope bridge calls.
 * setUp signs a user in and keeps the user's id, and tearDown signs out. Each test seeds the
 * server with groups or scope grants, calls one bridge method through BrowserPage.call, and reads
 * the last reply with page.type() and page.data(). The widget test also replaces the UI router
 * with a proxy that records what reaches updateBadge, then ends the preview by handing an activity
 * result to the page's fragment.
 */
package app.bridge.handlers

import android.app.Activity
import android.widget.TextView
import app.access.proxy
import app.superapp.browser.BrowserPage
import app.webapp.CommunityWidget
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappHostBridge
import testkit.TestServer

/** A mini-app page asks about a community and about its scopes. */
@RunWith(RobolectricTestRunner::class)
class CommunityJobsTest {

    private val server = TestServer.server
    /**
     * Set in setUp and listed as a member or admin of seeded groups, so the signed-in user belongs
     * to every community the tests ask about.
     */
    private var userId = 0L

    @Before
    fun setUp() {
        userId = BrowserPage.signIn("Olga", "Berg")
    }

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun groupInfoComesBackForTheGroupId() {
        val groupId = server.addGroup("Readers", members = listOf(userId))
        val page = BrowserPage(BrowserPage.serverApp("Notes"))

        page.call("VKWebAppGetGroupInfo", """{"group_id":$groupId}""")

        assertEquals("VKWebAppGetGroupInfoResult", page.type())
        assertEquals("Readers", page.data().getString("name"))
        // The count is 1 because the group's member list holds only the signed-in user.
        assertEquals(1, page.data().getInt("members_count"))
        // The expected URL is built from the server host and the group id; for group 42 it ends in
        // /images/g42_200.jpg.
        assertEquals("https://${server.host}/images/g${groupId}_200.jpg", page.data().getString("photo_200"))
        page.close()
    }

    /** A private community's info is not sent to the page: the screen says the community is private. */
    @Test
    fun privateGroupIsShownAsASnackbar() {
        val groupId = server.addGroup("Cellar", isClosed = 2, members = listOf(userId))
        val page = BrowserPage(BrowserPage.serverApp("Notes"))

        page.call("VKWebAppGetGroupInfo", """{"group_id":$groupId}""")

        // The message is read from the activity's view tree by the snackbar text id; the null-safe
        // chain turns a missing snackbar into a failed comparison with null instead of a crash.
        val text = page.controller.get().findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("Cellar is a private community", text?.text?.toString())
        page.close()
    }

    @Test
    fun allowedScopesAreCheckedOneByOne() {
        val page = BrowserPage(BrowserPage.serverApp("Notes"))
        // The grant is made after the page exists because it needs the page's app id; only
        // "friends" is granted.
        server.grantScopes(userId, page.app.id, "friends")

        // The scopes string has a space after the comma, and the expected keys have none, so each
        // scope name reaches the result trimmed.
        page.call("VKWebAppCheckAllowedScopes", """{"scopes":"friends, photos"}""")

        assertEquals("VKWebAppCheckAllowedScopesResult", page.type())
        assertEquals(mapOf("friends" to true, "photos" to false), page.data().getJSONArray("result").toMap())
        page.close()
    }

    /** The widget's preview goes to the host's preview screen; its confirmation reaches the page. */
    @Test
    fun widgetPreviewIsShownAndConfirmed() {
        val groupId = server.addGroup("Readers", admins = listOf(userId))
        val shown = ArrayList<CommunityWidget>()
        // Every router call returns null; only updateBadge calls are recorded, by casting their
        // first argument to CommunityWidget.
        ServiceLocator.setUiRouter(proxy<SuperappHostBridge> { m, args -> if (m.name == "updateBadge") shown += args[0] as CommunityWidget; null })
        val page = BrowserPage(BrowserPage.serverApp("Notes"))

        // The code value is escaped JSON text; the object it returns shows up inside the widget
        // handed to the router.
        page.call("VKWebAppShowCommunityWidgetPreviewBox", """{"group_id":$groupId,"type":"text","code":"return {\"title\": \"Hi\"};"}""")
        assertEquals("Readers", shown.single().groupName)
        // The widget's name holds JSON text whose "data" object carries the title returned by the
        // code.
        assertEquals("Hi", JSONObject(shown.single().name).getJSONObject("data").getString("title"))

        // also { page.idle() } runs the main looper after the result, so the page's reply is
        // posted before it is read.
        page.fragment.onActivityResult(113, Activity.RESULT_OK, null).also { page.idle() }
        assertEquals("VKWebAppShowCommunityWidgetPreviewBoxResult" to true, page.type() to page.data().getBoolean("result"))
        page.close()
    }

    /**
     * Turns the result array of {scope, allowed} objects into a map; a missing field throws
     * JSONException, and on a duplicate scope the later entry wins.
     */
    private fun JSONArray.toMap() = (0 until length()).associate { getJSONObject(it).let { o -> o.getString("scope") to o.getBoolean("allowed") } }
}
