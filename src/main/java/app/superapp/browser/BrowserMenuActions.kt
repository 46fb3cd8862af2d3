/*
 * Carries out the action menu's items for one browser screen by calling back into the screen it is
 * given. Server requests go through the superapp API and are added to the screen's pageLoader, so
 * clearing that in onDestroyView drops replies that arrive late. UI steps run only while the
 * screen has a context. Favourite changes set the presenter's app flag and the open menu's
 * hideable state together, and each of the two methods undoes the other.
 */
package app.superapp.browser

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import app.access2.WebAppMethod
import app.model.WebApiApplication
import app.shortcut.ShortcutPendingData
import app.util.LogDispatcher
import app.zalnotix.AddToFavoritesError
import app.zalnotix.AddToFavoritesResponse
import app.access2.ClientErrorFactory
import com.vk.superapp.browser.ui.VkBrowserActivity
import io.reactivex.rxjava3.core.Observable
import menu.ActionMenuCallback
import superapp.bridge.ServiceLocator

/**
 * What the items of a browser screen's action menu (GameMenuSheet) do, for the app it shows.
 */
class BrowserMenuActions(private val fragment: CatalogBanner) : ActionMenuCallback {

    /**
     * Read from the presenter on every access instead of being stored; it throws if used before
     * the screen's onCreate sets the lateinit presenter.
     */
    private val appId: Long
        get() = fragment.presenter.userId

    private val api
        get() = ServiceLocator.superappApi().app

    /**
     * Subscribes with onDone for the Boolean reply and logs any error instead of passing it on;
     * the default onDone ignores the reply.
     */
    private fun run(request: Observable<Boolean>, onDone: (Boolean) -> Unit = {}) {
        fragment.pageLoader.add(request.subscribe(onDone) { LogDispatcher.logException(it) })
    }

    /**
     * When the fragment is detached, context is null and the action is skipped without notice.
     */
    private fun withContext(action: (Context) -> Unit) {
        fragment.context?.let(action)
    }

    override fun dismiss() {
        fragment.menu?.dismiss()
    }

    /** Copies the app's link. */
    override fun copy(title: String?) = withContext {
        val clipboard = it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // currentUrl falls back to the cached tab's last loaded URL when the WebView has none;
        // title only labels the clip.
        clipboard.setPrimaryClip(ClipData.newPlainText(title, fragment.currentUrl))
    }

    override fun share(title: String?) {
        // The app's shareUrl is used first; with neither it nor a current URL, an empty string is
        // passed to share.
        fragment.share(fragment.presenter.app.shareUrl ?: fragment.currentUrl.orEmpty())
    }

    override fun openUrl(url: String) = withContext { VkBrowserActivity.openUrl(it, url) }

    /**
     * The reply is ignored and only errors are logged, the same as for disableNotifications.
     */
    override fun enableNotifications() = run(api.sendAllowNotifications(appId))

    override fun disableNotifications() = run(api.sendDenyNotifications(appId))

    override fun enableBadges() = Unit

    override fun disableBadges() = Unit

    override fun report() = ServiceLocator.superappHost().removeGroup(appId)

    override fun clearCache() {
        fragment.webView?.clearCache(true)
    }

    /** Removes the app from the user's apps (apps.remove) and closes it. */
    override fun delete() = run(api.sendAllowMessages(appId)) { fragment.closeApp() }

    override fun showDebugMenu() = Unit

    override fun hideDebugMenu() = Unit

    override fun addToProfile() = Unit

    override fun removeFromProfile() = Unit

    override fun addToHomeScreen() = fragment.addToHome.onShortcutRequest(ShortcutPendingData.PendingSource.ACTION_MENU)

    /** Adds the app to the user's favourites (apps.addToMenu) and tells the page; the menu then offers to remove it. */
    override fun addToFavorites() {
        // Fetched once, so the success and error branches report to the same controller.
        val browser = fragment.browserView.adController
        fragment.pageLoader.add(
            api.sendAddToFavorites(appId).subscribe(
                {
                    // Set before the page hears of it; removeFromFavorites resets this flag and
                    // the menu's hideable state in the same order.
                    fragment.presenter.app.isFavorite = true
                    fragment.menu?.setHideable(true)
                    // The Boolean reply is wrapped as the response data and delivered to the page
                    // for ADD_TO_FAVORITES.
                    browser.loadAd(WebAppMethod.ADD_TO_FAVORITES, AddToFavoritesResponse(data = AddToFavoritesResponse.Data(it)))
                },
                {
                    // A failed request becomes a client error for ADD_TO_FAVORITES and reaches the
                    // page through showAd; nothing is logged here.
                    val error = ClientErrorFactory.fromThrowable(WebAppMethod.ADD_TO_FAVORITES, browser, it)
                    browser.showAd(WebAppMethod.ADD_TO_FAVORITES, AddToFavoritesError(clientError = error))
                }
            )
        )
    }

    /** Removes the app from the user's favourites (apps.removeFromMenu); the menu then offers to add it. */
    override fun removeFromFavorites() = run(api.sendDenyMessages(appId)) {
        fragment.presenter.app.isFavorite = false
        fragment.menu?.setHideable(false)
    }

    override fun openAllServices() = withContext { ServiceLocator.superappHost().openRecommendations(it) }

    override fun openAllGames() = withContext { ServiceLocator.superappHost().openFavorites(it) }

    override fun setRecommendation(appId: Long, recommended: Boolean) = fragment.sendRecommendation(appId, recommended)

    override fun openRecommendation(app: WebApiApplication) = withContext { VkBrowserActivity.openApp(it, app) }
}
