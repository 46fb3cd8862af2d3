package app.shortcut

import app.access.proxy
import app.superapp.browser.BrowserPage
import app.webapp.BottomSheetInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappHostBridge

/** J41: a mini-app page asks to be added to the home screen, and recommends itself. */
@RunWith(RobolectricTestRunner::class)
class ShortcutJobsTest {

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun homeScreenSheetDeclinedAndAppRecommended() {
        BrowserPage.signIn()
        val sheets = ArrayList<SuperappHostBridge.GroupAction>()
        ServiceLocator.setUiRouter(proxy<SuperappHostBridge> { m, args ->
            if (m.name == "showGroupAction") {
                sheets += args[0] as SuperappHostBridge.GroupAction
                (args[1] as BottomSheetInfo.SheetListener).onPositive()
            }
            null
        })
        val page = BrowserPage(BrowserPage.serverApp("Garden"))

        page.call("VKWebAppAddToHomeScreen", """{"request_id":"h1"}""")
        assertTrue(sheets.single() is SuperappHostBridge.GroupAction.HomeScreenShortcut)
        assertEquals("VKWebAppAddToHomeScreenFailed", page.type())

        page.call("VKWebAppRecommend")
        assertEquals("VKWebAppRecommendResult" to true, page.type() to page.data().getBoolean("result"))
        page.close()
    }
}
