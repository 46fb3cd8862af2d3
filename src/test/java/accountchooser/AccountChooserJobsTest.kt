/*
 * Runs the account chooser inside DefaultAuthActivity under Robolectric. Accounts are held in an
 * in-memory SavedUsers and answered by the shared test server. Each test saves accounts with
 * server-issued exchange tokens, opens the activity and taps through it, then reads the auth
 * results that the listener collected. setUp installs the listener, storage and bridges, and
 * tearDown removes them, because they are global and would otherwise reach the next test.
 */
package accountchooser

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import api.ApiResponse
import app.auth2.AuthLib
import app.auth2.AuthListener
import app.auth2.SavedUsers
import authlib.AuthLibBridge
import com.vk.auth.AuthTestKit
import com.vk.auth.DefaultAuthActivity
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import res.R
import testkit.TestServer

/** The auth host opens the chooser of the accounts the host saved; one logs in with its exchange token. */
@RunWith(RobolectricTestRunner::class)
class AccountChooserJobsTest {

    private val server = TestServer.server
    /**
     * Filled by the listener on every auth result; tests wait for it to become non-empty.
     */
    private val results = mutableListOf<ApiResponse>()
    private val listener = object : AuthListener {
        override fun onAuthResult(authResult: ApiResponse) {
            results += authResult
        }
    }

    /** The host's saved accounts, in memory. */
    private val saved = mutableListOf<SavedUsers.UserEntry>()
    /**
     * Entries are matched by userId, and a saved or updated entry is always written with its last
     * flag true.
     */
    private val storage = object : SavedUsers {
        override fun isSavedUser(context: Context, userId: UserId) = saved.any { it.userId == userId }
        override fun listSavedUsers(context: Context) = saved.toList()
        override fun saveUser(context: Context, userId: UserId, name: String, photo: String?, exchangeToken: String) =
            saved.add(SavedUsers.UserEntry(userId, name, photo, exchangeToken, true))
        override fun updateUser(context: Context, userId: UserId, name: String, photo: String?, exchangeToken: String): Boolean {
            // indexOfFirst gives -1 for an unknown user; takeIf turns that into null, which
            // returns false early.
            val i = saved.indexOfFirst { it.userId == userId }.takeIf { it >= 0 } ?: return false
            saved[i] = SavedUsers.UserEntry(userId, name, photo, exchangeToken, true)
            return true
        }
    }

    @Before
    fun setUp() {
        AuthTestKit.start()
        // answers go to the real main looper even when an earlier test fixed the main scheduler to trampoline
        RxAndroidPlugins.setMainThreadSchedulerHandler { AndroidSchedulers.from(Looper.getMainLooper()) }
        AuthLib.addCallback(listener)
        AuthLibBridge.savedUsers = storage
        // the avatars load through the kit's image bridge, as the kit's start registers it
        superapp.bridge.ServiceLocator.setUiImage(superapp.bridge.DefaultPaymentsUi)
        superapp.bridge.ServiceLocator.setAnalytics(analytics.mytracker.NoOpAnalytics)
    }

    @After
    fun tearDown() {
        AuthLib.removeCallback(listener)
        AuthLibBridge.savedUsers = SavedUsers.DEFAULT
        RxAndroidPlugins.reset()
    }

    /**
     * The stored name starts with "saved", unlike the server's full name, so tests can tell when
     * the chooser has refreshed it. The token defaults to a fresh exchange token from the server.
     */
    private fun save(first: String, last: String, token: String? = null): Long {
        val id = server.addUser(first, last)
        saved += SavedUsers.UserEntry(UserId(id), "saved $first", null, token ?: server.issueExchangeToken(id), true)
        return id
    }

    @Test
    fun savedAccountLogsInWithItsExchangeToken() {
        val id = save("Maria", "Sokolova")
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()

        // the token lookup refreshes the saved name
        assertTrue(AuthTestKit.waitFor { saved.single().name == "Maria Sokolova" })
        activity.findViewById<View>(R.id.continue_btn).performClick()
        // The result of waitFor is not checked here; if no result arrived, the assertion below
        // reports AuthTestKit.lastError() as its message.
        AuthTestKit.waitFor { results.isNotEmpty() }

        assertEquals(AuthTestKit.lastError(), listOf(id), results.map { it.userId.value })
        // An accepted login finishes the chooser with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /** "Use another account" checks which sign-in to open behind the kit's progress dialog. */
    @Test
    fun anotherAccountShowsTheProgressDialog() {
        save("Lena", "Other")
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.use_another_account).performClick()
        assertTrue(AuthTestKit.waitFor { ShadowDialog.getShownDialogs().any { it is android.app.ProgressDialog } })
    }

    /** A refused exchange token signs nobody in: the chooser stays, with the error shown. */
    @Test
    fun refusedExchangeTokenShowsTheErrorAndStays() {
        // Uses a token that the server never issued, so the exchange is refused.
        save("Petr", "Refused", token = "no-such-token")
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.continue_btn).performClick()
        // Either a dialog or a toast counts as showing the error.
        val shown = { ShadowDialog.getLatestDialog()?.isShowing == true || ShadowToast.getTextOfLatestToast() != null }

        assertTrue(AuthTestKit.waitFor(shown))
        assertEquals(emptyList<ApiResponse>(), results)
        // No result and a still-running activity mean the chooser stayed open.
        assertTrue(!activity.isFinishing)
    }

    /** The continue button names the selected account with its refreshed name; a tap on another account only selects it, a second tap logs it in. */
    @Test
    fun secondTapOnTheSelectedAccountLogsItIn() {
        save("Anna", "First")
        val second = save("Oleg", "Second")
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        val label = { activity.findViewById<com.vk.auth.ui.VkLoadingButton>(R.id.continue_btn).text.toString() }
        // Waits until every saved name has been refreshed, so the label below shows the full name.
        AuthTestKit.waitFor { saved.all { !it.name.startsWith("saved") } }
        // The first saved account starts out selected, so the button names it.
        assertEquals(activity.getString(R.string.continue_as_user, "Anna First"), label())
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        // A manual measure and layout at 1000x400 make the RecyclerView bind its rows. Without
        // them, findViewHolderForAdapterPosition(1) has no holder and the !! throws.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 400)
        fun tapSecond() = recycler.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.user_control).performClick()

        tapSecond()
        // When the tap only selects, waitFor returns with no results, and the next line confirms
        // that.
        AuthTestKit.waitFor { results.isNotEmpty() }
        assertEquals(emptyList<ApiResponse>(), results)

        tapSecond()
        AuthTestKit.waitFor { results.isNotEmpty() }
        // Only the second account logged in, after its second tap.
        assertEquals(AuthTestKit.lastError(), listOf(second), results.map { it.userId.value })
    }
}
