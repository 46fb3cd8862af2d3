/*
 * Has a signed-in page request a token for friends and photos, unchecks friends in the picker and
 * confirms, then checks the scope the page gets and the scopes the shared test server recorded.
 */
package superapp.scopes

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import app.superapp.browser.BrowserPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testkit.TestServer

@RunWith(RobolectricTestRunner::class)
class ScopeGrantJobsTest {

    /** A page's token request for scopes the user has not granted the app opens the scope picker; the page gets a token for the scopes left checked. */
    @Test
    fun grantsTheScopesLeftChecked() {
        val userId = BrowserPage.signIn()
        val page = BrowserPage(BrowserPage.serverApp("Quiz"))

        page.call("VKWebAppGetAuthToken", """{"app_id":${page.app.id},"scope":"friends,photos"}""")
        // The dialog may show after work off the main thread, so this drains the main looper up to
        // 50 times, sleeping 20 ms whenever no dialog exists yet.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowAlertDialog.getLatestAlertDialog() == null) Thread.sleep(20)
        }

        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(listOf("Access to friends", "Access to photos"), shadowOf(dialog).items.map { it.toString() })
        // Both items start checked; clicking position 0 unchecks friends, leaving photos.
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        page.idle()

        assertEquals(page.event().toString(), "photos", page.data().getString("scope"))
        assertEquals(setOf("photos"), TestServer.server.grantedScopes(userId, page.app.id.toLong()))
        page.close()
        BrowserPage.signOut()
    }
}
