package superapp.scopes

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import app.browser.actions.PickerCallback
import app.superapp.browser.BrowserPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ScopeGrantJobsTest {

    private class Recording : PickerCallback {
        var selected: List<String>? = null
        override fun onSelected(result: List<String>) { selected = result }
        override fun onCancel() {}
        override fun onError(e: Throwable) { throw AssertionError(e) }
    }

    /** J27: a mini app's screen asks for scopes (as the page's token request does when the user cancels it): they are named by the server's list and granted as the user leaves them checked. */
    @Test
    fun grantsTheScopesLeftChecked() {
        BrowserPage.signIn()
        val page = BrowserPage(BrowserPage.serverApp("Quiz"))
        val callback = Recording()

        page.fragment.openShareUrl(listOf("friends", "no_such_scope", "photos"), null, page.app, callback)
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowAlertDialog.getLatestAlertDialog() == null) Thread.sleep(20)
        }

        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(listOf("Access to friends", "Access to photos"), shadowOf(dialog).items.map { it.toString() })
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("photos"), callback.selected)
        page.close()
        BrowserPage.signOut()
    }
}
