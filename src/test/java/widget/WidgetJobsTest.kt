/*
 * Tests HostLinkSpan's long-press menu in a Robolectric activity through the latest dialog and the
 * clipboard, and DateFormatter's short date against the app's own month names.
 */
package widget

import android.content.ClipboardManager
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import ui.ClickableLinkSpan
import ui.HostLinkSpan
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class WidgetJobsTest {

    /**
     * Keeps the last URL a span asked to open; neither long press should set it.
     */
    private val listener = object : ClickableLinkSpan.OnLinkClickListener {
        var opened: String? = null
        override fun onLinkClick(url: String?) { opened = url }
    }

    /** A long press on an outside link offers open and copy; copy puts the https link on the clipboard. */
    @Test
    fun linkSpanOffersOpenAndCopyForOutsideLinks() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        HostLinkSpan(arrayListOf("app.localhost"), "docs.example.net/page", listener).onLongClick(activity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 1, 1)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://docs.example.net/page", clipboard.primaryClip?.getItemAt(0)?.text.toString())

        HostLinkSpan(arrayListOf("app.localhost"), "app.localhost/inner", listener).onLongClick(activity)
        // A listed host shows no new dialog, so the latest is still the first.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertNull(listener.opened)
    }

    /** A short date always carries the year, with the full month name. */
    @Test
    fun formatsShortDatesWithTheYear() {
        // clear() drops seconds and milliseconds, so noon on 5 March 2020 divides into whole Unix
        // seconds for the Int argument.
        val calendar = Calendar.getInstance(TimeZone.getDefault()).apply { clear(); set(2020, Calendar.MARCH, 5, 12, 0) }
        val text = DateFormatter.formatShortDate(RuntimeEnvironment.getApplication(), (calendar.timeInMillis / 1000).toInt(), false, false)
        // Index 2 of the zero-based array is March, read from resources so the test follows the
        // app's wording.
        val month = RuntimeEnvironment.getApplication().resources.getStringArray(res.R.array.months_full)[2]
        assertEquals("5 $month 2020", text)
    }
}
