/*
 * Drives the identity screen opened for a mini-app's personal card request. setUp signs in and
 * opens a page, and tearDown closes it and signs out. The phone test follows the page's call into
 * the started identity activity, fills the form and hands the result back to the page's fragment;
 * the address test opens the activity directly through open() as a newly created user. Helpers
 * find the fragment's root view, lay out its list so rows exist, and poll the main looper in
 * await, because the server answers on another thread.
 */
package app.identity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.superapp.browser.BrowserPage
import app.core.ApiConfig
import app.core.AppContext
import app.identity.model.AccountSettings
import com.vk.superapp.browser.internal.ui.identity.fragments.VkIdentityActivity
import identity.request.GetCardRequest
import identitycontext.IdentityContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testkit.TestServer
import ui.progress.BaseFragmentActivity

@RunWith(RobolectricTestRunner::class)
class IdentityCardJobsTest {

    /**
     * Created anew in setUp for each test and closed in tearDown.
     */
    private lateinit var page: BrowserPage

    @Before
    fun setUp() {
        BrowserPage.signIn("Ida", "Lund")
        page = BrowserPage(BrowserPage.serverApp("Shop"))
    }

    @After
    fun tearDown() {
        page.close()
        BrowserPage.signOut()
    }

    /** A mini-app page asks for a phone; one is added on the identity screen, picked, and sent back to the page. */
    @Test
    fun addsAPhoneAndSendsItBack() {
        page.call("VKWebAppGetPersonalCard", """{"type":["phone"]}""")
        // The identity activity is built from the intent the page's activity started, so it
        // receives the page's arguments.
        val started = shadowOf(page.controller.get()).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(VkIdentityActivity::class.java, started.intent).setup().get()
        // The test relies on the row at adapter position 1 opening the entry form.
        rows(activity).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val form = content(activity)
        // The spinner fills only after the server answers, so the test waits for it before typing.
        await { form.find<Spinner>().count > 0 }
        form.find<EditText>().setText("+7 900 123-45-67")
        form.find<Button>().performClick()
        // The form is replaced once saving finishes; the identity check (!==) notices the new root
        // view.
        await { content(activity) !== form }
        content(activity).find<Button>().performClick()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The identity activity's result code and intent are handed to the page's fragment with
        // request code 111; idle lets the page's reply be posted.
        page.fragment.onActivityResult(111, result.resultCode, result.resultIntent).also { page.idle() }
        assertEquals("VKWebAppGetPersonalCardResult", page.type())
        // The typed "+7 900 123-45-67" comes back as digits only, "79001234567".
        assertEquals("79001234567", page.data().getJSONObject("phone").getString("number"))
    }

    /** A first address: the city chooser opens on the country of the user's profile, and the address is saved. */
    @Test
    fun addsAnAddressInTheProfileCountry() {
        val server = TestServer.server
        server.addCity(7001, "Norland", 7002, "Fjordby")
        // Credentials switch to a new user whose profile has country 7001 and city 7002, so the
        // screen reads this user's profile, not setUp's.
        ApiConfig.setCredentials(server.issueToken(server.addUser("Ola", "Berg", countryId = 7001, cityId = 7002)), null)
        val activity = open("address")
        rows(activity).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val form = content(activity)
        await { form.find<Spinner>().count > 0 }
        form.find<EditText>().setText("Harbour street 1")
        // The fourth child is clicked on each round until the chooser it starts carries country_id
        // 7001, which covers a profile that has not loaded yet.
        await {
            form.getChildAt(3).performClick()
            shadowOf(activity).nextStartedActivityForResult?.intent?.getBundleExtra("args")?.getInt("country_id") == 7001
        }
        // The city choice is handed to the first fragment as an OK result with request code 747,
        // city 7002.
        activity.supportFragmentManager.fragments.first()
            .onActivityResult(747, Activity.RESULT_OK, Intent().putExtra("city_id", 7002).putExtra("city_title", "Fjordby"))
        form.find<Button>().performClick()
        await { content(activity) !== form }

        // The card is read back from the server and must hold a single address in city 7002.
        assertEquals(7002, AppContext().execute(GetCardRequest()).addresses.single().cityId)
    }

    private fun open(type: String): AppCompatActivity {
        // Four empty lists, so the card starts with nothing saved.
        val card = AccountSettings(emptyList(), emptyList(), emptyList(), emptyList())
        // The same type is both the requested field and the only type in the identity context.
        val args = IdentityFragment.ArgsBuilder(type, card).withIdentityContext(IdentityContext("Shop", listOf(type), card)).getArgs()
        return Robolectric.buildActivity(
            VkIdentityActivity::class.java,
            BaseFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), VkIdentityActivity::class.java, IdentityFragment::class.java, args)
        ).setup().get()
    }

    /** Runs the main thread's tasks until [done] holds (the server answers on another thread). */
    private fun await(done: () -> Boolean) {
        // Ten-second limit; on timeout await returns quietly and the following lookup or assertion
        // fails instead.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // The short sleep gives the server thread time to answer, and idle runs the tasks it
            // posted to the main thread.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun content(activity: Activity): ViewGroup =
        (activity.findViewById<ViewGroup>(res.ViewIds.fragment_container).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup

    private fun rows(activity: Activity): RecyclerView = content(activity).find<RecyclerView>().also {
        // The list is measured and laid out at 1000 by 2000 so it binds rows; without this,
        // findViewHolderForAdapterPosition returns null.
        it.measure(0, 0)
        it.layout(0, 0, 1000, 2000)
    }

    private inline fun <reified T : View> ViewGroup.find(): T =
        (0 until childCount).map { getChildAt(it) }.first { it is T } as T
}
