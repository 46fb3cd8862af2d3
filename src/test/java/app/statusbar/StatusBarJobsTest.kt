/*
 * Checks that a page's view settings set its screen's status bar colour, and that
 * StatusBarController parses 3- and 4-digit hex colours and picks an icon style opposite to the
 * colour's lightness.
 */
package app.statusbar

import android.graphics.Color
import app.superapp.browser.BrowserPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusBarJobsTest {

    /** A page's bar colour, short or long, becomes a colour and the matching icon style; the page sets its screen's bar. */
    @Test
    fun parsesShortColoursAndPicksTheStyle() {
        BrowserPage.signIn()
        val page = BrowserPage(BrowserPage.serverApp("Bars"))
        // A 3-digit colour without # has each digit doubled: abc becomes AABBCC.
        page.call("VKWebAppSetViewSettings", """{"status_bar_style":"dark","action_bar_color":"abc"}""")
        assertEquals("VKWebAppSetViewSettingsResult", page.type())
        assertEquals(Color.parseColor("#AABBCC"), page.controller.get().window.statusBarColor)
        page.close()
        BrowserPage.signOut()
        assertEquals(Color.parseColor("#AABBCC"), StatusBarController.parseColor("abc"))
        // A 4-digit form is read as RGBA: 8abc gives red 88, green AA, blue BB and alpha CC,
        // stored as ARGB CC88AABB.
        assertEquals(Color.parseColor("#CC88AABB"), StatusBarController.parseColor("#8abc"))
        // Dark colours get the light style and light colours the dark style.
        assertEquals("light", StatusBarController.getStyleForColor(StatusBarController.parseColor("#000")))
        assertEquals("dark", StatusBarController.getStyleForColor(Color.WHITE))
    }
}
