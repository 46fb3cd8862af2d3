/*
 * Opens the friends picker the way a mini-app does: a BrowserPage call records an intent, and the
 * picker activity is built from it. Before each test the server gets a signed-in user with three
 * friends, one of whom has installed the app. rows binds every adapter position into a real view
 * so tests can read names and click rows. confirm reads the toolbar's confirm item after the main
 * looper has run. The tests check which friends are listed, how headers group them and what the
 * picker hands back.
 */
package app.ui.userlist

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.browser.actions.BanInfoActions
import app.superapp.browser.BrowserPage
import com.vk.lists.PaginatedRecycleAdapter
import com.vk.lists.RecyclerPaginatedView
import com.vk.superapp.browser.internal.ui.friends.VkFriendsPickerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.ViewIds
import superapp.bridge.ServiceLocator
import testkit.TestServer

/** The friends picker as a mini-app page's invite box (VKWebAppShowInviteBox) opens it through the browser's host actions. */
@RunWith(RobolectricTestRunner::class)
class FriendsPickerJobsTest {

    private val server = TestServer.server
    private lateinit var page: BrowserPage
    private lateinit var picker: VkFriendsPickerActivity
    /**
     * Maps each friend's name to the user id the server gave, used to check the ids handed back.
     */
    private val friends = mutableMapOf<String, Long>()
    private var userId = 0L

    @Before
    fun setUp() {
        userId = BrowserPage.signIn()
        val appId = server.addApp("Quiz")
        // Each friend is added to the server and made a friend of the signed-in user in one step.
        for (name in listOf("Boris", "Anton", "Clara")) friends[name] = server.addUser(name, "Test").also { server.addFriends(userId, it) }
        // Clara already has the app, so the invite list leaves her out.
        server.installApp(friends.getValue("Clara"), appId)
        ServiceLocator.setUiRouter(BanInfoActions())
        page = BrowserPage(BrowserPage.app(appId, "Quiz"))

        page.call("VKWebAppShowInviteBox")
        val started = shadowOf(page.controller.get()).nextStartedActivityForResult
        picker = Robolectric.buildActivity(VkFriendsPickerActivity::class.java, started.intent).setup().get()
    }

    @After
    fun tearDown() {
        page.close()
        BrowserPage.signOut()
    }

    /** Each row of the list, bound as the list binds it: (shown name, row view). */
    private fun rows(): List<Pair<String, View>> {
        // The list's adapter wraps the FriendsAdapter, and rows are bound through the inner one.
        val adapter = (picker.findViewById<RecyclerPaginatedView>(ViewIds.recycler).getRecyclerView().adapter as PaginatedRecycleAdapter<*>).adapter as FriendsAdapter
        // A throwaway LinearLayout serves as the parent; the row is never added to the list.
        return (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(LinearLayout(picker), adapter.getItemViewType(i))
            adapter.bindViewHolder(holder, i)
            // Friend rows hold a name view. A row without one is taken to be a header, which is
            // itself a TextView.
            val view = holder.itemView
            (view.findViewById<TextView>(res.R.id.name)?.text ?: (view as TextView).text).toString() to view
        }
    }

    private fun confirm() = picker.findViewById<androidx.appcompat.widget.Toolbar>(ViewIds.toolbar).also {
        // Idling the main looper first lets the toolbar's menu be set up, so the confirm item can
        // be found.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }.menu.findItem(ViewIds.confirm)

    /** The friends not yet in the app are listed; the picked ones are handed back as result_ids on confirm. */
    @Test
    fun pickedFriendsAreHandedBack() {
        val rows = rows()
        // Names are alphabetical, and Clara is left out because she has the app.
        assertEquals(listOf("Anton Test", "Boris Test"), rows.map { it.first })

        rows.forEach { it.second.performClick() }
        picker.onOptionsItemSelected(confirm())

        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Ids come back in list order, Anton before Boris, not in the order the names were added.
        assertEquals(listOf(friends["Anton"], friends["Boris"]), shadowOf(picker).resultIntent.getLongArrayExtra("result_ids")!!.toList())
    }

    /** Opened for no app (VKWebAppGetFriends), the picker lists every friend under one header per first letter. */
    @Test
    fun oneHeaderPerFirstLetter() {
        for (name in listOf("Olga", "Ivan", "Oleg")) server.addFriends(userId, server.addUser(name, "Test"))
        page.call("VKWebAppGetFriends")
        // A new picker replaces the one from setUp.
        picker = Robolectric.buildActivity(VkFriendsPickerActivity::class.java, shadowOf(page.controller.get()).nextStartedActivityForResult.intent).setup().get()

        // With no app to filter by, Clara is listed too, and the two O names share a single
        // header.
        assertEquals(listOf("A", "Anton Test", "B", "Boris Test", "C", "Clara Test", "I", "Ivan Test", "O", "Oleg Test", "Olga Test"), rows().map { it.first })
    }

    /** Confirm is off until a friend is picked; picking the same friend again unpicks it. */
    @Test
    fun confirmNeedsAPickedFriend() {
        assertEquals(false, confirm().isEnabled)
        rows()[0].second.performClick()
        // Clicking a row picks it and enables confirm; clicking it again unpicks it.
        assertEquals(true, confirm().isEnabled)
        rows()[0].second.performClick()
        assertEquals(false, confirm().isEnabled)
        // Picking and unpicking do not close the picker.
        assertEquals(false, picker.isFinishing)
    }
}
