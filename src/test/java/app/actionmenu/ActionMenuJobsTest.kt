/*
 * Tests the mini-app action menu in two ways. The first builds ActionMenuPresenter directly over
 * proxies: a delegate returning an app fetched from the test server, a callback that records each
 * call, and a view that keeps every list passed to showItems, so shown.last() is the current menu.
 * The second opens a real BrowserPage, adds it to favourites through the bridge and then works the
 * menu dialog by clicking views found by their text. The first test makes schedulers synchronous
 * so that attach and the clicks finish before the assertions.
 */
package app.actionmenu

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.browser.actions.BanInfoActions
import org.robolectric.shadows.ShadowDialog
import api.DefaultMiscApi
import app.access.proxy
import app.core.ApiConfig
import browser.bridge.BrowserView
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import menu.ActionMenuCallback
import org.junit.After
import res.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import app.superapp.browser.BrowserPage
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappComponents
import superapp.bridge.SuperappEventsBridge
import testkit.TestServer

/** The action menu of a mini-app lists its rows and the recommended apps, and answers clicks. */
@RunWith(RobolectricTestRunner::class)
class ActionMenuJobsTest {

    @After
    fun tearDown() {
        // Credentials and both Rx plugin hooks are reset, so the next test starts signed out with
        // default schedulers.
        ApiConfig.setCredentials(null, null)
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun menuWithRecommendationsAndFavouriteToggle() {
        TestServer.mainThreadNow()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val server = TestServer.server
        val appId = server.addApp("Chess")
        val other = server.addApp("Crosswords")
        // A second user installs Crosswords. The test then expects it among the recommendations,
        // while the menu's own app must never appear there.
        server.installApp(server.addUser("Ira", "Kim"), other)
        ApiConfig.setCredentials(server.issueToken(server.addUser("Nina", "Popova")), null)
        // Only getCurrency is answered, with DefaultMiscApi; all other components stay null.
        ServiceLocator.setApi(proxy<SuperappComponents> { m, _ -> if (m.name == "getCurrency") DefaultMiscApi() else null })
        ServiceLocator.setAnalytics(proxy<SuperappEventsBridge> { _, _ -> null })
        // blockingFirst waits for the app on this thread. The io scheduler is a trampoline, so the
        // request itself runs here too.
        val app = DefaultMiscApi().sendAppsGet(appId).blockingFirst()
        val calls = ArrayList<String>()
        val shown = ArrayList<List<OnboardingItem>>()
        val delegate = proxy<BrowserView.BrowserPresenter> { m, _ -> if (m.name == "getApp") app else null }
        // Each callback call is recorded as its method name followed by its arguments joined with
        // ", ". A call with no arguments, such as addToFavorites, becomes just "addToFavorites".
        val menu = ActionMenuPresenter(delegate, proxy<ActionMenuCallback> { m, args -> calls += "${m.name}${args.joinToString()}"; null }, false)

        // attach makes the presenter send its item lists. The cast is unchecked because the list
        // arrives through reflection.
        @Suppress("UNCHECKED_CAST")
        menu.attach(proxy<ActionMenuView> { m, args -> if (m.name == "showItems") shown += args[0] as List<OnboardingItem>; null })

        val items = shown.last()
        // The icon URL is copied from the item itself, so this comparison only checks the title
        // and the flag.
        assertEquals(OnboardingItem.Header("Chess", items.filterIsInstance<OnboardingItem.Header>()[0].iconUrl, true), items[0])
        val recommended = (items[1] as OnboardingItem.Recommendations).data
        assertTrue(recommended.any { (it as Recommendation.WebAppRecommendation).webApp.id == other })
        assertTrue(recommended.none { (it as Recommendation.WebAppRecommendation).webApp.id == appId })
        // Index 1 of the horizontal actions is the favourite toggle. After the click below, the
        // next list shows it as REMOVE_FROM_FAVORITES.
        assertEquals(HorizontalAction.ADD_TO_FAVORITES, (items[2] as OnboardingItem.HorizontalActions).actions[1])
        assertEquals(HorizontalAction.ADD_TO_RECOMMENDATION, (items[2] as OnboardingItem.HorizontalActions).actions.last())

        menu.onHorizontalActionClick(HorizontalAction.ADD_TO_FAVORITES)
        menu.onAboutClick()

        assertEquals(HorizontalAction.REMOVE_FROM_FAVORITES, shown.last().filterIsInstance<OnboardingItem.HorizontalActions>()[0].actions[1])
        assertEquals("addToFavorites", calls[0])
        // The about link is on ApiConfig.host and carries app_id followed by another parameter.
        // The recorded call doubles as the failure message.
        assertTrue(calls[1], calls[1].startsWith("openUrlhttps://${ApiConfig.host}/about_service") && "app_id=$appId&" in calls[1])
    }

    /** The page asks to be in the user's favourites, as the menu's item does. */
    @Test
    fun pageAddedToFavouritesAndMenuShown() {
        BrowserPage.signIn()
        ServiceLocator.setUiImage(superapp.bridge.DefaultPaymentsUi)
        ServiceLocator.setUiRouter(BanInfoActions())
        ServiceLocator.setAnalytics(proxy<SuperappEventsBridge> { _, _ -> null })
        val page = BrowserPage(BrowserPage.serverApp("Chess"))

        page.call("VKWebAppAddToFavorites", """{"request_id":"f1"}""")
        assertEquals("VKWebAppAddToFavoritesResult" to true, page.type() to page.data().getBoolean("result"))
        assertEquals("f1", page.data().getString("request_id"))

        page.fragment.requireView().findViewById<View>(ViewIds.btn_more).performClick()
        assertTrue(page.fragment.menu != null)

        // The menu offers to remove the app the page added; Remove (confirmed in the kit's dialog): the open menu offers Add.
        page.idle()
        // The menu is a dialog fragment tagged action_menu. Its window's decor view is the root
        // searched below.
        val sheet = (page.controller.get().supportFragmentManager.findFragmentByTag("action_menu") as DialogFragment).requireDialog().window!!.decorView
        // Walks the view tree one level at a time and stops when a level has no children. It finds
        // the first TextView whose text is exactly the title and returns the nearest view, itself
        // or an ancestor, with a click listener. It returns null when no such text exists. first
        // throws when the text has no clickable ancestor.
        fun action(title: String): View? = generateSequence(listOf(sheet)) { views -> views.flatMap { v -> (v as? ViewGroup)?.let { g -> List(g.childCount) { g.getChildAt(it) } }.orEmpty() }.ifEmpty { null } }
            .flatten().firstOrNull { it is TextView && it.text.toString() == title }?.let { t -> generateSequence(t) { it.parent as? View }.first { it.hasOnClickListeners() } }
        assertTrue(action("Add to favorites") == null)
        // Removal asks for confirmation, which the next line gives with the latest dialog's
        // positive button.
        action("Remove from favorites")!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        page.idle()
        // After idling, the open menu offers Add again in place of Remove.
        assertTrue(action("Add to favorites") != null && action("Remove from favorites") == null)
        page.close()
    }
}
