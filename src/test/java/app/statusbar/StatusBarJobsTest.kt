package app.statusbar

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusBarJobsTest {

    /** J60: a page's bar colour, short or long, becomes a colour and the matching icon style. */
    @Test
    fun parsesShortColoursAndPicksTheStyle() {
        assertEquals(Color.parseColor("#AABBCC"), StatusBarController.parseColor("abc"))
        assertEquals(Color.parseColor("#88AABBCC"), StatusBarController.parseColor("#8abc"))
        assertEquals("light", StatusBarController.getStyleForColor(StatusBarController.parseColor("#000")))
        assertEquals("dark", StatusBarController.getStyleForColor(Color.WHITE))
    }
}
