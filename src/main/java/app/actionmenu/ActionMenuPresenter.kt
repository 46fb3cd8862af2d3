/*
 * Drives an app's action menu: it holds the app's toggle states, rebuilds the full row list on
 * each refresh and hands it to the attached ActionMenuView. attach stores the view, rereads the
 * favourite flag, renders with ten loading placeholders and then starts one search for similar
 * apps, whose result replaces the placeholders. Clicks arrive through ActionMenuListener. Most are
 * forwarded to ActionMenuCallback, and some also change local state and rerender. Outcomes come
 * back through the set* methods, each of which rerenders. lastSource remembers the last clicked
 * item until sendSourceEvent reports it.
 */
package app.actionmenu

import android.net.Uri
import app.ext.addTo
import app.ui.util.appendEmptyPath
import browser.bridge.BrowserView
import device.SystemInfo
import device.dp
import io.reactivex.rxjava3.disposables.CompositeDisposable
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappEventsBridge
import app.info.AppInfo
import menu.ActionMenuCallback
import app.model.WebApiApplication

/**
 * isDebugModeOn is a var so the debug row can switch between show and hide; it starts from the
 * constructor value.
 */
internal class ActionMenuPresenter(
    private val delegate: BrowserView.BrowserPresenter,
    private val callback: ActionMenuCallback,
    private var isDebugModeOn: Boolean
) : ActionMenuListener {

    companion object {
        /**
         * Header icon width; refresh picks the app's image variant by this width.
         */
        private val iconSize = 36.dp()

        private fun mapRecommendations(list: List<WebApiApplication>): List<Recommendation> {
            return list.map { Recommendation.WebAppRecommendation(it) }
        }

        private fun limitItems(list: List<Recommendation>): List<Recommendation> =
            if (list.size > 10) {
                list.subList(0, 9)
            } else {
                list
            }
    }

    /**
     * Holds the search subscription so clearRequests can cancel it.
     */
    private val disposables = CompositeDisposable()

    private var view: ActionMenuView? = null

    /**
     * These start from delegate.app and afterwards change only through setters and clicks; attach
     * and onDismiss also reset isFavorite.
     */
    private var isFavorite: Boolean = delegate.app.isFavorite
    /**
     * Starts false whatever the app; only setNotificationsAllowed and the notification clicks
     * change it.
     */
    private var isNotificationsAllowed: Boolean = false
    private var isAddedToProfile: Boolean = delegate.app.isButtonAddedToProfile
    /**
     * Nullable: null hides the badges row entirely, while true or false picks its label.
     */
    private var badgesAllowed: Boolean? = delegate.app.isBadgesAllowed

    private var isRecommended = delegate.app.isRecommended
    private var recommendationsShown = false
    private var loaded = false
    /**
     * Ten Loading placeholders, so a view attached before the search returns shows a loading
     * strip; a failed search sets this to null, which drops the strip.
     */
    private var items: List<Recommendation>? =
        (0 until 10).map { Recommendation.Loading }

    /**
     * Last clicked menu item; sendSourceEvent reports it and clears it.
     */
    private var lastSource: SuperappEventsBridge.ActionMenuItem? = null

    /**
     * Each toggle reads its state when value() is called, so the next refresh picks up any field
     * change; for example, isFavorite true gives REMOVE_FROM_FAVORITES and false gives
     * ADD_TO_FAVORITES.
     */
    private val debugModeToggle = Toggle(::isDebugModeOn, ActionType.HIDE_DEBUG_MODE, ActionType.SHOW_DEBUG_MODE)
    private val favoriteToggle = Toggle(::isFavorite, HorizontalAction.REMOVE_FROM_FAVORITES, HorizontalAction.ADD_TO_FAVORITES)
    /**
     * htmlGameToggle and deleteToggle read delegate.app directly instead of a local copy.
     */
    private val htmlGameToggle = Toggle(delegate.app::isHtml5Game, HorizontalAction.ALL_GAMES, HorizontalAction.ALL_SERVICES)
    private val notificationsToggle = Toggle(::isNotificationsAllowed, ActionType.DISALLOW_NOTIFICATIONS, ActionType.ALLOW_NOTIFICATIONS)
    private val deleteToggle = Toggle(delegate.app::isHtml5Game, ActionType.DELETE_GAME, ActionType.DELETE_MINI_APP)
    private val profileToggle = Toggle(::isAddedToProfile, ActionType.REMOVE_FROM_PROFILE, ActionType.ADD_TO_PROFILE)
    /**
     * A null badgesAllowed counts as false here and gives ALLOW_BADGES, but refresh leaves the row
     * out in that case.
     */
    private val badgesToggle = Toggle({ badgesAllowed ?: false }, ActionType.DISALLOW_BADGES, ActionType.ALLOW_BADGES)
    private val recommendationToggle = Toggle(
        ::isRecommended,
        HorizontalAction.REMOVE_FROM_RECOMMENDATION,
        HorizontalAction.ADD_TO_RECOMMENDATION
    )

    /**
     * Adds the debug row only for debug apps; its label follows isDebugModeOn.
     */
    private fun buildDebugItems(): List<OnboardingItem> {
        return if (!delegate.app.isDebug) {
            ServiceLocator.checkMainThread()
            emptyList()
        } else {
            listOf(OnboardingItem.OtherActions(debugModeToggle.value()))
        }
    }

    private fun sendStatEvent(action: SuperappEventsBridge.FavoriteAction) {
        ServiceLocator.analytics().onActionMenuClick(delegate.app.isHtml5Game, delegate.app.id, action)
    }

    /**
     * After a failed search, items becomes null, so refresh emits no recommendations row, and the
     * view then shows its empty state; the error itself is not examined.
     */
    private fun onLoadError(e: Throwable) {
        items = null
        refresh()
        view?.showEmpty()
    }

    /**
     * Replaces the placeholders and sets requested so loadApps won't search again. An empty result
     * also renders without a strip and then shows the empty state.
     */
    private fun onAppsLoaded(items: List<Recommendation>) {
        this.items = items
        requested = true
        loaded = true

        refresh()

        if (this.items.isNullOrEmpty()) {
            view?.showEmpty()
        }
    }

    /**
     * Rebuilds every row from current state and sends the whole list to the view; it does nothing
     * while no view is attached.
     */
    private fun refresh() {
        view?.let { view ->
            ServiceLocator.checkMainThread()

            val itemsOnboarding = items?.let {
                if (it.isEmpty()) {
                    emptyList<OnboardingItem>()
                } else {
                    listOf(OnboardingItem.Recommendations(it))
                }
            } ?: emptyList()

            // Trace: the first refresh passes false and sets the flag true; until loading finishes
            // it keeps passing false; once loaded it passes true, then false, alternating on each
            // refresh.
            val otherItemsOnboarding = when {
                !delegate.app.profileButtonAvailable -> emptyList<OnboardingItem>()
                else -> listOf(OnboardingItem.OtherActions(profileToggle.value(), recommendationsShown && loaded)).also {
                    // Cleared after being passed once with loaded data, set again otherwise
                    recommendationsShown = !(recommendationsShown && loaded)
                }
            }

            val otherItemsOnboarding2 = when {
                // The badges row needs a known badges state and a mini app that is not an HTML5
                // game.
                badgesAllowed != null && delegate.app.isMiniApp && !delegate.app.isHtml5Game -> {
                    listOf(OnboardingItem.OtherActions(badgesToggle.value()))
                }
                else -> emptyList()
            }

            // Row order: header, recommendations, the horizontal strip, copy, notifications,
            // profile, badges, report, clear cache, debug, and delete last.
            view.showItems(
                listOf(
                    OnboardingItem.Header(
                        title = delegate.app.title,
                        iconUrl = delegate.app.icon.getImageByWidth(iconSize).url,
                        canShowMore = delegate.app.isMiniApp
                    )
                ) + itemsOnboarding + listOf(
                    OnboardingItem.HorizontalActions(
                        listOf(
                            HorizontalAction.SHARE,
                            favoriteToggle.value(),
                            HorizontalAction.HOME,
                            htmlGameToggle.value(),
                            recommendationToggle.value()
                        )
                    ),
                    OnboardingItem.OtherActions(action = ActionType.COPY),
                    OnboardingItem.OtherActions(notificationsToggle.value())
                ) + otherItemsOnboarding + otherItemsOnboarding2 + listOf(
                    OnboardingItem.OtherActions(ActionType.REPORT),
                    OnboardingItem.OtherActions(ActionType.CLEAR_CACHE)
                ) + buildDebugItems() + listOf(
                    OnboardingItem.OtherActions(deleteToggle.value())
                )
            )
        }
    }

    /**
     * Set only on a successful load, so after an error, or on a second attach before the reply,
     * loadApps searches again.
     */
    private var requested = false

    /**
     * Searches for apps of the same kind, html5 for HTML5 games and vk_apps otherwise, with the
     * current app's id. It maps and trims the result before passing it to onAppsLoaded, or passes
     * failures to onLoadError.
     */
    private fun loadApps() {
        if (requested) return

        ServiceLocator.superappApi.app
            .sendSearchApps(
                if (delegate.app.isHtml5Game) "html5" else "vk_apps",
                10,
                0,
                delegate.app.idInt,
                "action_menu"
            )
            .map { mapRecommendations(it) }
            .map { limitItems(it) }
            .subscribe(this::onAppsLoaded, this::onLoadError)
            .addTo(disposables)
    }

    fun sendViewEvent() {
        ServiceLocator.analytics().onVisibilityChanged(delegate.app.isHtml5Game, delegate.app.idInt)
    }

    /**
     * Forwards the dismissal and clears the favourite flag before rerendering; attach reads the
     * flag again from delegate.app.
     */
    fun onDismiss() {
        callback.dismiss()
        isFavorite = false
        refresh()
    }

    /**
     * Each setter stores a flag reported from outside and rerenders, so the matching toggle label
     * switches.
     */
    fun setAddedToProfile(addedToProfile: Boolean) {
        this.isAddedToProfile = addedToProfile
        refresh()
    }

    fun setBadgesAllowed(badgesAllowed: Boolean) {
        this.badgesAllowed = badgesAllowed
        refresh()
    }

    fun setFavorite(favorite: Boolean) {
        this.isFavorite = favorite
        refresh()
    }

    fun setRecommended(recommended: Boolean) {
        this.isRecommended = recommended
        refresh()
    }

    fun setNotificationsAllowed(allowed: Boolean) {
        isNotificationsAllowed = allowed
        refresh()
    }

    /**
     * Copy, report, clear cache, delete and home set lastSource; notification, badge and debug
     * clicks send a stat event instead. Only notifications and debug mode change local state here;
     * badges and profile wait for setBadgesAllowed or setAddedToProfile.
     */
    override fun onActionMenuItemClick(otherAction: ActionType) {
        when (otherAction) {
            ActionType.COPY -> {
                lastSource = SuperappEventsBridge.ActionMenuItem.COPY
                callback.copy(delegate.appTitle)
            }
            ActionType.ALLOW_NOTIFICATIONS -> {
                sendStatEvent(SuperappEventsBridge.FavoriteAction.ENABLE_NOTIFICATIONS)
                callback.enableNotifications()
                setNotificationsAllowed(true)
            }
            ActionType.DISALLOW_NOTIFICATIONS -> {
                sendStatEvent(SuperappEventsBridge.FavoriteAction.DISABLE_NOTIFICATIONS)
                callback.disableNotifications()
                setNotificationsAllowed(false)
            }
            ActionType.ALLOW_BADGES -> {
                sendStatEvent(SuperappEventsBridge.FavoriteAction.ENABLE_BADGES)
                callback.enableBadges()
            }
            ActionType.DISALLOW_BADGES -> {
                sendStatEvent(SuperappEventsBridge.FavoriteAction.DISABLE_BADGES)
                callback.disableBadges()
            }
            ActionType.REPORT -> {
                lastSource = SuperappEventsBridge.ActionMenuItem.REPORT
                callback.report()
            }
            ActionType.CLEAR_CACHE -> {
                lastSource = SuperappEventsBridge.ActionMenuItem.CLEAR_CACHE
                callback.clearCache()
            }
            // Both delete variants share one handler; deleteToggle only decides which label is
            // shown.
            ActionType.DELETE_MINI_APP,
            ActionType.DELETE_GAME -> {
                lastSource = SuperappEventsBridge.ActionMenuItem.DELETE
                callback.delete()
            }
            ActionType.SHOW_DEBUG_MODE -> {
                sendStatEvent(SuperappEventsBridge.FavoriteAction.SHOW_DEBUG_MENU)
                callback.showDebugMenu()

                isDebugModeOn = true
                refresh()
            }
            ActionType.HIDE_DEBUG_MODE -> {
                sendStatEvent(SuperappEventsBridge.FavoriteAction.HIDE_DEBUG_MENU)
                callback.hideDebugMenu()

                isDebugModeOn = false
                refresh()
            }
            ActionType.ADD_TO_PROFILE -> {
                callback.addToProfile()
            }
            ActionType.REMOVE_FROM_PROFILE -> {
                callback.removeFromProfile()
            }
            ActionType.HOME -> {
                lastSource = SuperappEventsBridge.ActionMenuItem.ADD_TO_HOME_SCREEN
                callback.addToHomeScreen()
            }
        }
    }

    override fun onAboutClick() {
        lastSource = SuperappEventsBridge.ActionMenuItem.ABOUT_SCREEN

        // The about page URL has the api host (taken as it is, port included), an about_service
        // path, an app_id parameter and the device language.
        val url = Uri.Builder()
            .scheme("https")
            .encodedAuthority(AppInfo.Hosts.getApiHost())
            .appendPath("about_service")
            .appendEmptyPath()
            .appendQueryParameter("app_id", delegate.app.id.toString())
            .appendQueryParameter("lang", SystemInfo.language())
            .build()
            .toString()

        callback.openUrl(url)
    }

    /**
     * Adding to favourites updates isFavorite at once, while removal goes to the view first and
     * finishes through removeFromMenu. Recommendation clicks leave isRecommended to
     * setRecommended.
     */
    override fun onHorizontalActionClick(horizontalAction: HorizontalAction) {
        when (horizontalAction) {
            HorizontalAction.SHARE -> {
                lastSource = SuperappEventsBridge.ActionMenuItem.SHARE
                callback.share(delegate.appTitle)
            }
            HorizontalAction.ADD_TO_FAVORITES -> {
                sendStatEvent(SuperappEventsBridge.FavoriteAction.ADD_TO_FAVORITES)
                callback.addToFavorites()
                isFavorite = true
                refresh()
            }
            HorizontalAction.REMOVE_FROM_FAVORITES -> {
                lastSource = SuperappEventsBridge.ActionMenuItem.REMOVE_FROM_FAVORITES
                view?.removeFavoriteById(delegate.app.title)
            }
            HorizontalAction.HOME -> {
                lastSource = SuperappEventsBridge.ActionMenuItem.ADD_TO_HOME_SCREEN
                callback.addToHomeScreen()
            }
            HorizontalAction.ALL_SERVICES -> {
                lastSource = SuperappEventsBridge.ActionMenuItem.ALL_APPS
                callback.openAllServices()
            }
            HorizontalAction.ALL_GAMES -> {
                lastSource = SuperappEventsBridge.ActionMenuItem.ALL_APPS
                callback.openAllGames()
            }
            HorizontalAction.ADD_TO_RECOMMENDATION -> {
                sendStatEvent(SuperappEventsBridge.FavoriteAction.ADD_TO_RECOMMENDATIONS)
                callback.setRecommendation(delegate.app.id, true)
            }
            HorizontalAction.REMOVE_FROM_RECOMMENDATION -> {
                sendStatEvent(SuperappEventsBridge.FavoriteAction.REMOVE_FROM_RECOMMENDATIONS)
                callback.setRecommendation(delegate.app.id, false)
            }
        }
    }

    /**
     * Confirmed removal from favourites; the caller reports the result through setFavorite.
     */
    fun removeFromMenu() {
        callback.removeFromFavorites()
    }

    /**
     * Loading placeholders are ignored, so tapping them does nothing.
     */
    override fun onRecommendationClick(recommendation: Recommendation) {
        if (recommendation is Recommendation.WebAppRecommendation) {
            callback.openRecommendation(recommendation.webApp)
        }
    }

    /**
     * The view must be set before refresh can render, and loadApps runs after that first render,
     * so the placeholders are shown before any result.
     */
    fun attach(view: ActionMenuView) {
        this.view = view

        isFavorite = delegate.app.isFavorite
        refresh()

        loadApps()
    }

    /**
     * clear cancels the pending search but keeps the container usable for a later attach;
     * requested stays false, so that attach searches again. The view stays attached.
     */
    fun clearRequests() {
        disposables.clear()
    }

    /**
     * Reports the menu as shown with the last clicked item, then clears it so that item is
     * reported only once.
     */
    fun sendSourceEvent() {
        ServiceLocator.analytics().onMenuShown(delegate.app.isHtml5Game, delegate.app.idInt, lastSource)
        lastSource = null
    }

    /**
     * Returns trueType or falseType from a predicate that is evaluated again on every call.
     */
    private class Toggle<T>(private val predicate: () -> Boolean, private val trueType: T, private val falseType: T) {
        fun value(): T = if (predicate()) trueType else falseType
    }
}
