/*
 * Checks how activity results reach a mini-app page. In one test, an app opened by another closes
 * with a status and payload that the opener's page receives. Other tests check that results from
 * the invite, community and post screens produce their events and server changes. Results are fed
 * straight into the fragment's onActivityResult or replayed with receiveResult, and idle runs the
 * page's reply before each event is read.
 */
package app.superapp.browser

import android.app.Activity
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testkit.TestServer

/** A mini-app opened by another closes with a status and payload, which the opener's page gets. */
@RunWith(RobolectricTestRunner::class)
class ActivityResultJobsTest {

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun closedAppHandsItsPayloadToTheOpener() {
        BrowserPage.signIn()
        val opener = BrowserPage(BrowserPage.serverApp("Hub"))
        val poll = BrowserPage.serverApp("Poll")
        // The open request starts the second app for a result; its intent is kept so the reply can
        // be routed back.
        opener.call("VKWebAppOpenApp", """{"app_id":${poll.id}}""")
        val started = shadowOf(opener.controller.get()).nextStartedActivityForResult
        val opened = BrowserPage(poll)

        // Closing with status success and a payload finishes the activity with RESULT_OK, and the
        // result intent carries what the opener reads below.
        opened.call("VKWebAppClose", """{"status":"success","payload":{"vote":3},"request_id":"c1"}""")
        val closed = shadowOf(opened.controller.get())
        assertTrue(opened.controller.get().isFinishing)
        assertEquals(Activity.RESULT_OK, closed.resultCode)

        // Hands the closed app's result to the opener as a reply to the intent it started. The
        // opener then sends a close result event with the same status, payload and request id.
        shadowOf(opener.controller.get()).receiveResult(started.intent, closed.resultCode, closed.resultIntent)
        opener.idle()
        assertEquals("VKWebAppCloseResult", opener.type())
        assertEquals("success" to 3, opener.data().getString("status") to opener.data().getJSONObject("payload").getInt("vote"))
        assertEquals("c1", opener.data().getString("request_id"))
        opener.close()
        opened.close()
    }

    /** The friends invited and the community picked reach the server, and the page learns it. */
    @Test
    fun invitedFriendsAndPickedCommunityReachTheServer() {
        val server = TestServer.server
        val userId = BrowserPage.signIn()
        val friend = server.addUser("Ivan", "Rud").also { server.addFriends(userId, it) }
        val groupId = server.addGroup("Chess club", admins = listOf(userId))
        val page = BrowserPage(BrowserPage.serverApp("Party"))

        // A result under request code 115 with the chosen friend ids; the page gets the invite box
        // result, and the server records the invites.
        page.fragment.onActivityResult(115, Activity.RESULT_OK, Intent().putExtra("result_ids", longArrayOf(friend)))
        page.idle()
        assertEquals("VKWebAppShowInviteBoxResult", page.type())
        assertEquals(setOf(friend), server.invitedFriends(page.app.id, userId))

        // A result under code 106 carries the chosen community id, and the app is then attached to
        // that community on the server.
        page.fragment.onActivityResult(106, Activity.RESULT_OK, Intent().putExtra("picked_group_id", groupId))
        page.idle()
        assertEquals("VKWebAppAddToCommunityResult", page.type())
        assertTrue(page.app.id in server.groupApps(groupId))
        page.close()
    }

    /** A post box closed with no post tells the page that posting failed. */
    @Test
    fun postBoxClosedWithNoPostFails() {
        BrowserPage.signIn()
        val page = BrowserPage(BrowserPage.serverApp("Wall"))

        // A cancelled result with no intent under code 116 still produces an event, here the
        // failure.
        page.fragment.onActivityResult(116, Activity.RESULT_CANCELED, null)
        page.idle()
        assertEquals("VKWebAppShowNewPostBoxFailed", page.type())
        page.close()
    }
}
