package superapp.scopes

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import app.browser.actions.PickerCallback
import app.model.WebApiApplication
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testkit.TestServer

@RunWith(RobolectricTestRunner::class)
class ScopeGrantJobsTest {

    private class Recording : PickerCallback {
        var selected: List<String>? = null
        override fun onSelected(result: List<String>) { selected = result }
        override fun onCancel() {}
        override fun onError(e: Throwable) { throw AssertionError(e) }
    }

    /** J27: a mini app's scopes are named by the server's list and granted as the user leaves them checked. */
    @Test
    fun grantsTheScopesLeftChecked() {
        TestServer.server
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val app = WebApiApplication.parse(JSONObject().put("id", 51).put("title", "Quiz"))
        val callback = Recording()

        ScopeGrantManager(activity).requestScopes(listOf("friends", "no_such_scope", "photos"), null, app, callback)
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
    }
}
