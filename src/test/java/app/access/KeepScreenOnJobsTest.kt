/*
 * Runs KeepScreenOnHandler against a real FragmentActivity whose window flags show the outcome.
 * keepOn builds a page for an app id, binds a fresh handler to its recording bridge and executes
 * the payload. screenKeptOn reads FLAG_KEEP_SCREEN_ON from the window. In the allowed case the
 * flag is cleared by a task posted to the main looper, so it stays set until that looper is idled.
 */
package app.access

import android.os.Looper
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.access2.WebAppMethod
import app.apps.PermissionManager
import events.AdEventData.BridgeErrorCode
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An allowed mini-app keeps the screen on for a while; others are refused. */
@RunWith(RobolectricTestRunner::class)
class KeepScreenOnJobsTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * commitNow attaches the fragment to the activity before any handler uses it.
     */
    private val fragment = Fragment().also { activity.supportFragmentManager.beginTransaction().add(it, "page").commitNow() }

    private fun keepOn(appId: Long, payload: String): MiniAppPage = MiniAppPage(appId).also { page ->
        KeepScreenOnHandler(fragment).also { it.init(page.bridge, proxy<PermissionManager> { _, _ -> null }) }.execute(payload)
    }

    /**
     * Kotlin's infix and binds tighter than !=, so this reads as (flags and FLAG_KEEP_SCREEN_ON)
     * != 0.
     */
    private fun screenKeptOn() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0

    /** The screen stays on for the time asked; when it ends, the flag is cleared on the main thread. */
    @Test
    fun allowedAppKeepsTheScreenOn() {
        // Restores the real main-thread scheduler, so the clearing is posted to the main looper
        // instead of running wherever the timer fires.
        RxAndroidPlugins.reset()
        val page = keepOn(7573939, """{"time":1}""")

        assertEquals(true, screenKeptOn())
        assertEquals("sendEventSuccess" to WebAppMethod.KEEP_SCREEN_ON, page.replies[0].let { it.first to it.second[0] })
        // 1.5 s is longer than the 1 second asked for, so only the looper idle below can clear the
        // flag.
        Thread.sleep(1500)
        assertEquals("not cleared off the main thread", true, screenKeptOn())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, screenKeptOn())
        // The page gets exactly one success reply; the end of the time sends nothing more.
        assertEquals(1, page.replies.size)
    }

    @Test
    fun otherAppsAndLongTimesAreRefused() {
        // App id 42 is refused with ACCESS_DENIED. The allowed id 7573939 with a time of 1801
        // fails with INVALID_PARAMS.
        assertEquals(BridgeErrorCode.ACCESS_DENIED, keepOn(42, """{"time":600}""").replies[0].second[1])
        assertEquals(BridgeErrorCode.INVALID_PARAMS, keepOn(7573939, """{"time":1801}""").replies[0].second[1])
        assertEquals(false, screenKeptOn())
    }
}
