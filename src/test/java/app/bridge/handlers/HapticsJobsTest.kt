/*
 * Covers haptic bridge calls in two ways. The first test goes through a full BrowserPage and
 * checks the result types. The second builds HapticsHandler directly on a reflective ViewBridge
 * proxy that answers getContext with the application context and records each sendEventSuccess or
 * sendEventFailed call as a (method, payload) pair, so error codes can be read without a page.
 */
package app.bridge.handlers

import android.content.Context
import android.os.Vibrator
import app.access2.WebAppMethod
import events.AdEventData.BridgeErrorCode
import org.junit.Assert.assertEquals
import org.junit.Test
import app.superapp.browser.BrowserPage
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import webbridge.ViewBridge
import java.lang.reflect.Proxy

/** Haptics requested by a mini-app page. */
@RunWith(RobolectricTestRunner::class)
class HapticsJobsTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Replies are kept in call order, so index 0 belongs to the first handler call.
     */
    private val replies = ArrayList<Pair<WebAppMethod, Any>>()

    /** A page bridge that only has a context and records the replies. */
    private val bridge = Proxy.newProxyInstance(ViewBridge::class.java.classLoader, arrayOf(ViewBridge::class.java)) { _, m, args ->
        when (m.name) {
            "getContext" -> context
            "sendEventSuccess" -> replies.add(args[0] as WebAppMethod to args[1])
            "sendEventFailed" -> replies.add(args[0] as WebAppMethod to args[1])
            else -> null
        }
    } as ViewBridge

    @Test
    fun impactAndNotificationVibrate() {
        // This test signs in and out itself because the class has no setUp or tearDown.
        BrowserPage.signIn()
        val page = BrowserPage(BrowserPage.serverApp("Drums"))

        page.call("VKWebAppTapticImpactOccurred", """{"style":"heavy"}""")
        assertEquals("VKWebAppTapticImpactOccurredResult" to true, page.type() to page.data().getBoolean("result"))

        page.call("VKWebAppTapticNotificationOccurred", """{"type":"warning"}""")
        assertEquals("VKWebAppTapticNotificationOccurredResult", page.type())
        page.close()
        BrowserPage.signOut()
    }

    @Test
    fun unknownStyleIsInvalidAndNoVibratorIsUnsupported() {
        val handler = HapticsHandler(bridge)

        // Capital "Light" is expected to give INVALID_PARAMS, so style names are matched
        // case-sensitively.
        handler.hapticImpactOccurred("""{"style":"Light"}""")
        // The vibrator is removed only after the first call, so only selectionChanged sees a
        // device without one.
        shadowOf(context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).setHasVibrator(false)
        handler.selectionChanged("{}")

        // The second element of each pair is the payload passed to the send method, here the error
        // code.
        assertEquals(BridgeErrorCode.INVALID_PARAMS, replies[0].second)
        assertEquals(BridgeErrorCode.UNSUPPORTED_PLATFORM, replies[1].second)
    }
}
