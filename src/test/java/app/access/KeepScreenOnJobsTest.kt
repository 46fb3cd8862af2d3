package app.access

import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.access2.WebAppMethod
import app.apps.PermissionManager
import events.AdEventData.BridgeErrorCode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** J34: an allowed mini-app keeps the screen on for a while; others are refused. */
@RunWith(RobolectricTestRunner::class)
class KeepScreenOnJobsTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val fragment = Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, "page").commitNow() }

    private fun keepOn(appId: Long, payload: String): MiniAppPage = MiniAppPage(appId).also { page ->
        KeepScreenOnHandler(fragment).also { it.init(page.bridge, proxy<PermissionManager> { _, _ -> null }) }.execute(payload)
    }

    private fun screenKeptOn() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    @Test
    fun allowedAppKeepsTheScreenOn() {
        val page = keepOn(7573939, """{"time":600}""")

        assertEquals(true, screenKeptOn())
        assertEquals("sendEventSuccess" to WebAppMethod.KEEP_SCREEN_ON, page.replies[0].let { it.first to it.second[0] })
    }

    @Test
    fun otherAppsAndLongTimesAreRefused() {
        assertEquals(BridgeErrorCode.ACCESS_DENIED, keepOn(42, """{"time":600}""").replies[0].second[1])
        assertEquals(BridgeErrorCode.INVALID_PARAMS, keepOn(7573939, """{"time":1801}""").replies[0].second[1])
        assertEquals(false, screenKeptOn())
    }
}
