package app.identity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.superapp.browser.BrowserPage
import com.vk.superapp.browser.internal.ui.identity.fragments.VkIdentityActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IdentityCardJobsTest {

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

    /** J48: a mini-app page asks for a phone; one is added on the identity screen, picked, and sent back to the page. */
    @Test
    fun addsAPhoneAndSendsItBack() {
        page.call("VKWebAppGetPersonalCard", """{"type":["phone"]}""")
        val started = shadowOf(page.controller.get()).nextStartedActivityForResult
        val activity = Robolectric.buildActivity(VkIdentityActivity::class.java, started.intent).setup().get()

        rows(activity).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val form = content(activity)
        await { form.find<Spinner>().count > 0 }
        form.find<EditText>().setText("+7 900 123-45-67")
        form.find<Button>().performClick()
        await { content(activity) !== form }
        content(activity).find<Button>().performClick()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        page.fragment.onActivityResult(111, result.resultCode, result.resultIntent).also { page.idle() }
        assertEquals("VKWebAppGetPersonalCardResult", page.type())
        assertEquals("79001234567", page.data().getJSONObject("phone").getString("number"))
    }

    /** Runs the main thread's tasks until [done] holds (the server answers on another thread). */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun content(activity: Activity): ViewGroup =
        (activity.findViewById<ViewGroup>(res.ViewIds.fragment_container).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup

    private fun rows(activity: Activity): RecyclerView = content(activity).find<RecyclerView>().also {
        it.measure(0, 0)
        it.layout(0, 0, 1000, 2000)
    }

    private inline fun <reified T : View> ViewGroup.find(): T =
        (0 until childCount).map { getChildAt(it) }.first { it is T } as T
}
