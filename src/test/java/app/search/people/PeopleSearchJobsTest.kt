/*
 * Drives the people search that a mini-app page opens through its bridge, from the page's call
 * through the search screen to the result handed back to the page. setUp signs in, installs the
 * host's UI actions and opens an internal page. It then makes the page call the search method and
 * builds the search activity from the intent it started. Tests type queries, read the list
 * adapter, post filter events on RxBus and tap views. After each step they advance the real main
 * looper by half a second, so debounced searches and their answers land before the assertions.
 */
package app.search.people

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.browser.actions.BanInfoActions
import app.browser.actions.FragmentActions
import app.search.PeopleSearchParams
import app.superapp.browser.BrowserPage
import app.users.UserShortInfo
import com.vk.dto.common.id.UserId
import com.vk.internal.core.ui.search.BaseVkSearchView
import com.vk.lists.AbstractPaginatedAdapter
import com.vk.lists.PaginatedRecycleAdapter
import com.vk.lists.RecyclerPaginatedView
import com.vk.search.restore.VkRestoreSearchActivity
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rxbus.RxBus
import search.R
import search.VkEventPeopleParamsUpdated
import superapp.bridge.ServiceLocator
import testkit.TestServer
import java.time.Duration

/** The people search that an internal mini-app's page opens (VKWebAppUsersSearch) through the browser's host actions. */
@RunWith(RobolectricTestRunner::class)
class PeopleSearchJobsTest {

    private val server = TestServer.server
    /**
     * Makes this test's surnames distinct from users other tests left on the shared server: Zq
     * followed by a number from 0 to 99999.
     */
    private val tag = "Zq" + System.nanoTime() % 100000
    private lateinit var page: BrowserPage
    private lateinit var search: Activity

    @Before
    fun setUp() {
        BrowserPage.signIn()
        // The search's debounce and answers run on the real main looper.
        RxAndroidPlugins.reset()
        ServiceLocator.setUiImage(superapp.bridge.DefaultPaymentsUi)
        ServiceLocator.setUiRouter(BanInfoActions())
        page = BrowserPage(BrowserPage.app(server.addApp("Restore"), "Restore").apply { isInternalVkUi = true })
        page.call("VKWebAppUsersSearch")
        // The page starts the search for a result. The captured intent is replayed into a real
        // activity below, so that activity's result can later be fed back to the page.
        val started = shadowOf(page.controller.get()).nextStartedActivityForResult
        assertEquals(VkRestoreSearchActivity::class.java.name, started.intent.component?.className)
        search = Robolectric.buildActivity(VkRestoreSearchActivity::class.java, started.intent).setup().get()
        // Lets the new screen run its first queued work before any test begins.
        idle()
    }

    @After
    fun tearDown() {
        page.close()
        BrowserPage.signOut()
    }

    /**
     * Advances the looper clock by 500 ms, running posted and delayed work that falls due in that
     * window, such as a debounced query.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Suppress("UNCHECKED_CAST")
    private fun users(): AbstractPaginatedAdapter<UserShortInfo, *> =
        (search.findViewById<RecyclerPaginatedView>(R.id.recycler).getRecyclerView().adapter as PaginatedRecycleAdapter<*>).adapter
            as AbstractPaginatedAdapter<UserShortInfo, *>

    /**
     * Full names of the rows now listed, with a missing name read as empty; users() is looked up
     * again for every row.
     */
    private fun found(): List<String> = (0 until users().itemCount).map { users().get(it).fullName.orEmpty() }

    private fun query(text: String) {
        // Setting the query text starts the search, and idle lets it complete.
        search.findViewById<BaseVkSearchView>(R.id.search_view).setQuery(text)
        idle()
    }

    /** The typed name finds the people of that name; the one tapped is handed back as user_id. */
    @Test
    fun foundPersonIsHandedBack() {
        val wanted = server.addUser("Mira", tag)
        // A near-miss user whose surname merely starts with the tag; they must not appear among
        // the results.
        server.addUser("Mark", tag + "x")
        query("Mira $tag")

        assertEquals(listOf("Mira $tag"), found())
        val adapter = users() as AbstractPaginatedAdapter<UserShortInfo, UserViewHolder>
        // Binding row 0 by hand yields a view whose click picks that row's user and finishes the
        // search with it.
        val holder = adapter.createViewHolder(LinearLayout(search), 0)
        adapter.bindViewHolder(holder, 0)
        holder.itemView.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        assertEquals(UserId(wanted), shadowOf(search).resultIntent.getParcelableExtra<UserId>("user_id"))
        // Feeds the search's result to the page's fragment under the restore request code, as the
        // activity would on return; the page then sends a user-found event carrying the id.
        page.fragment.onActivityResult(FragmentActions.RESTORE, Activity.RESULT_OK, shadowOf(search).resultIntent).also { idle() }
        assertEquals("VKWebAppUserFound" to wanted, page.type() to page.data().getLong("id"))
    }

    /** The filters the filter screen posts are sent with the search: "female, 20 to 40" keeps only such women. */
    @Test
    fun filtersAreSentWithTheSearch() {
        // Birth dates are built from the current year, so the ages stay 30 and 60 whenever the
        // test runs.
        val year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
        server.addUser("Ilya", tag, sex = 2, bdate = "1.1.${year - 30}")
        server.addUser("Inna", tag, sex = 1, bdate = "1.1.${year - 30}")
        server.addUser("Vera", tag, sex = 1, bdate = "1.1.${year - 60}")
        query(tag)
        assertEquals(setOf("Ilya $tag", "Inna $tag", "Vera $tag"), found().toSet())

        // Posts the filter screen's event as that screen would. Sex 1 with ages 20 to 40 keeps
        // only the 30-year-old woman, dropping the man and the 60-year-old.
        RxBus.instance.accept(VkEventPeopleParamsUpdated(PeopleSearchParams().apply { gender = 1; ageFrom = 20; ageTo = 40 }, true))
        idle()

        assertEquals(listOf("Inna $tag"), found())
        val status = search.findViewById<TextView>(R.id.status).text.toString()
        // A non-empty status line shows that filters are active.
        assertEquals(true, status.isNotEmpty())

        // Reset clears the filters and their status with them.
        search.findViewById<View>(R.id.reset).performClick()
        assertEquals(false, search.findViewById<TextView>(R.id.status).isShown)
    }
}
