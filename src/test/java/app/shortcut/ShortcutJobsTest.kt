/*
 * Tests a mini-app page that asks to be pinned to the home screen and to be recommended, then
 * reopens from the pinned shortcut; a second test covers a page closing at once. The page is built
 * from the server's description of the app, so its icon URLs are real. A proxy replaces the host's
 * image lookup and downloads that icon. Each bridge call is followed by dialog taps, looper idling
 * or a lifecycle cycle before its result is read, and tearDown signs out, clearing credentials and
 * Rx hooks.
 */
package app.shortcut

import android.content.DialogInterface
import android.graphics.BitmapFactory
import app.access.proxy
import io.reactivex.rxjava3.core.Single
import media.bitmap.BitmapLoader
import app.browser.actions.BanInfoActions
import app.model.WebApiApplication
import app.superapp.browser.BrowserPage
import app.superapp.browser.CatalogBanner
import android.content.pm.ShortcutManager
import com.vk.superapp.browser.internal.ui.shortcats.ShortcutActivity
import com.vk.superapp.browser.ui.VkBrowserActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowShortcutManager
import org.robolectric.shadow.api.Shadow
import superapp.bridge.SuperappPaymentsUi
import testkit.TestServer
import api.DefaultMiscApi
import java.net.URL
import superapp.bridge.DefaultPaymentsUi
import superapp.bridge.ServiceLocator

/** A mini-app page asks to be added to the home screen, and recommends itself, through the kit's own sheets. */
@RunWith(RobolectricTestRunner::class)
class ShortcutJobsTest {

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun addedToTheHomeScreenAndRecommended() {
        BrowserPage.signIn()
        ServiceLocator.setUiRouter(BanInfoActions())
        // The host's image bridge loads the app's icon, as the server describes the app, from its URL.
        val icon = proxy<BitmapLoader> { _, args -> Single.fromCallable { URL(args[0] as String).openStream().use { BitmapFactory.decodeStream(it) } } }
        // Only getLocalizer is redirected to the icon loader; every other method falls through to
        // DefaultPaymentsUi with the same arguments.
        ServiceLocator.setUiImage(proxy<SuperappPaymentsUi> { m, args -> if (m.name == "getLocalizer") icon else m.invoke(DefaultPaymentsUi, *args.toTypedArray()) })
        // Fetched through the apps API rather than built locally, so the app carries the icon URLs
        // the server lists.
        val page = BrowserPage(DefaultMiscApi().sendAppsGet(TestServer.server.addApp("Garden", webviewUrl = "https://garden.example/"), null).blockingFirst())

        // A 3x phone's launcher icon size (96 dp), which takes the server's larger icon.
        Shadow.extract<ShadowShortcutManager>(page.controller.get().getSystemService(ShortcutManager::class.java)).setIconMaxWidth(288)

        // The request id travels with the call; tapping the positive button of the dialog the page
        // opens confirms adding the shortcut.
        page.call("VKWebAppAddToHomeScreen", """{"request_id":"h1"}""")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        page.idle()
        // The add result is checked only after the activity has gone through pause and resume.
        page.controller.pause().resume()
        assertEquals("VKWebAppAddToHomeScreenResult" to true, page.type() to page.data().getBoolean("result"))

        page.call("VKWebAppRecommend")
        assertEquals("VKWebAppRecommendResult" to true, page.type() to page.data().getBoolean("result"))

        // The user taps the pinned shortcut: the app opens in the kit's browser.
        val shortcut = page.controller.get().getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        // Building ShortcutActivity with the shortcut's intent makes it start the browser, which
        // is captured below as the next started activity.
        Robolectric.buildActivity(ShortcutActivity::class.java, shortcut.intent).setup()
        val opened = shadowOf(page.controller.get()).nextStartedActivity
        // The app arrives inside the args bundle under CatalogBanner's key, and its id must match
        // the page's app.
        val app = opened.getBundleExtra("args")?.getParcelable<WebApiApplication>(CatalogBanner.KEY_APP)
        assertEquals(VkBrowserActivity::class.java.name to page.app.id, opened.component?.className to app?.id)
        page.close()
    }

    /** A user who already recommended the app is asked nothing on close ("none"): closing the app closes its screen. */
    @Test
    fun closedAtOnceWhenNoPromptIsAsked() {
        val user = BrowserPage.signIn()
        val id = TestServer.server.addApp("Quiet")
        // The app is installed for the user before it is fetched, so the fetched description
        // reflects the install.
        TestServer.server.installApp(user, id)
        val app = DefaultMiscApi().sendAppsGet(id, null).blockingFirst()
        // A first page recommends the app and closes, so the second page opens for a user who has
        // already recommended it.
        BrowserPage(app).apply { call("VKWebAppRecommend"); close() }
        val page = BrowserPage(app)

        page.call("VKWebAppClose")
        // With nothing to ask, the close call finishes the activity straight away, without showing
        // a dialog.
        assertTrue(page.controller.get().isFinishing)
        page.close()
    }
}
