/*
 * Replaces the UI router with a proxy that treats parseAppResponse and showClipBox as opening an
 * editor: it records the first argument and returns an empty Disposable. Analytics goes to a proxy
 * that answers null to every call. The page calls a box method, and the test then hands the
 * fragment an activity result as the editor's ending and checks the reply and its request_id.
 */
package app.bridge.handlers

import android.app.Activity
import android.content.Intent
import app.access.proxy
import app.superapp.browser.BrowserPage
import io.reactivex.rxjava3.disposables.Disposable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappEventsBridge
import superapp.bridge.SuperappHostBridge

/** A mini-app page opens the host's story and clip editors and learns how they ended. */
@RunWith(RobolectricTestRunner::class)
class StoryBoxJobsTest {

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun storyBoxOpensAndItsResultReachesThePage() {
        BrowserPage.signIn()
        val opened = ArrayList<String>()
        ServiceLocator.setUiRouter(proxy<SuperappHostBridge> { m, args ->
            if (m.name == "parseAppResponse" || m.name == "showClipBox") Disposable.empty().also { opened += args[0].toString() } else null
        })
        ServiceLocator.setAnalytics(proxy<SuperappEventsBridge> { _, _ -> null })
        val page = BrowserPage(BrowserPage.serverApp("Stories"))

        page.call("VKWebAppShowStoryBox", """{"background_type":"none","request_id":"s9"}""")
        // Exactly one of the two recorded router methods runs for the story box.
        assertEquals(1, opened.size)

        // No intent is passed, yet the reply carries "s9", so the request id comes from the
        // original call.
        page.fragment.onActivityResult(103, Activity.RESULT_OK, null)
        assertEquals("VKWebAppShowStoryBoxResult" to true, page.type() to page.data().getBoolean("result"))
        assertEquals("s9", page.data().getString("request_id"))

        // The clip editor's answer reaches the page, and the box opens again.
        page.call("VKWebAppShowClipBox", """{"request_id":"c1"}""")
        // The canceled result carries request id "c1" in its intent, and the page gets a Failed
        // reply with that id.
        page.fragment.onActivityResult(118, Activity.RESULT_CANCELED, Intent().putExtra("request_id", "c1"))
        assertEquals("VKWebAppShowClipBoxFailed" to "c1", page.type() to page.data().getString("request_id"))
        page.call("VKWebAppShowClipBox", """{"request_id":"c2"}""")
        // Three openings in all: the story box, clip box "c1" and clip box "c2", so a clip box
        // opens again after the first one ended.
        assertEquals(3, opened.size)
        page.close()
    }
}
