/*
 * Both tests install BanInfoActions as the UI router and check that a page's bridge calls go
 * through it. The friends call starts the friends picker for a result, which the test answers with
 * ids; the join call shows an AlertDialog whose positive button the test presses before checking
 * membership on the server. tearDown signs out.
 */
package app.browser.actions

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.superapp.browser.BrowserPage
import com.vk.superapp.browser.internal.ui.friends.VkFriendsPickerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import superapp.bridge.ServiceLocator
import testkit.TestServer

/** The kit's host actions open the friends picker for a mini-app page and hand back the picked friends. */
@RunWith(RobolectricTestRunner::class)
class HostActionsJobsTest {

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun friendsPickedForThePage() {
        BrowserPage.signIn()
        ServiceLocator.setUiRouter(BanInfoActions())
        val page = BrowserPage(BrowserPage.serverApp("Party"))

        page.call("VKWebAppGetFriends", """{"multi":true}""")
        val activity = shadowOf(page.controller.get())
        // Reading the next started activity for result also removes it from the shadow's queue.
        val started = activity.nextStartedActivityForResult
        assertEquals(VkFriendsPickerActivity::class.java.name, started.intent.component?.className)

        // The result is routed back to the activity that started this intent; ids 5 and 6 go in as
        // a long array under "result_ids".
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("result_ids", longArrayOf(5, 6)))
        page.idle()
        assertEquals("VKWebAppGetFriendsResult", page.type())
        // The reply's users keep the picker's order, each object carrying its id.
        assertEquals(listOf(5L, 6L), page.data().getJSONArray("users").let { u -> (0 until u.length()).map { u.getJSONObject(it).getLong("id") } })
        page.close()
    }

    /** The kit's own sheet asks the user to join a community; the page learns the answer. */
    @Test
    fun communityJoinedThroughTheKitSheet() {
        val userId = BrowserPage.signIn()
        ServiceLocator.setUiRouter(BanInfoActions())
        // The group is created with no members, so membership can only come from the join.
        val groupId = TestServer.server.addGroup("Chess club")
        val page = BrowserPage(BrowserPage.serverApp("Club"))

        page.call("VKWebAppJoinGroup", """{"group_id":$groupId}""")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        page.idle()
        assertEquals("VKWebAppJoinGroupResult", page.type())
        assertTrue(TestServer.server.isMember(groupId, userId))
        page.close()
    }
}
