/*
 * Defines the contract between a web-app browser screen and its presenter. The view takes commands
 * for navigation, toolbar, progress, sharing, auth and dialogs, and hands results back through
 * resultCallback and passed-in callbacks. A presenter exposes app, session, analytics and ads
 * state and reaches its screen through view. Sub-interfaces narrow view to their own screen types.
 * The default isAllowed is the one shown path across the two, and it calls view.isFriend with the
 * presenter's userId.
 */
package browser.bridge

import android.app.Activity
import app.browser.actions.PickerCallback
import app.bridge.handlers.OrderAndSubscriptionHandler
import app.identity.model.AccountSettings
import app.model.WebApiApplication
import app.statusbar.StatusBarController
import app.webapp.StoryBoxData
import auth.BrowserAuthState
import chat.model.AdsState
import chat.model.ChatType
import com.vk.superapp.navigation.ZalnoTixAnalytics
import com.vk.superapp.navigation.VkBrowserAnalytics
import ct.TrackerInfo
import ads.AdsItem
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import groupmodel.SnackbarMessage
import tokens.TokenRequest
import menu.MenuStateListener
import org.json.JSONObject
import routing.Result

interface BrowserView {
    /**
     * Defaults to false, so story boxes stay unavailable unless an implementation overrides this.
     */
    fun isStoryBoxAvailable(storyBoxData: StoryBoxData): Boolean {
        return false
    }

    fun createStoryObservable(list: List<AdsItem?>): Observable<*>
    fun addCookie(url: String, cookie: String, domain: String?)
    /**
     * Defaults to false, and isAllowed delegates here, so a view that does not override it makes
     * isAllowed return false for every presenter.
     */
    fun isFriend(id: Long): Boolean {
        return false
    }

    /**
     * Both callbacks default to null and toast to true, so callers may pass only the id and
     * checked state.
     */
    fun sendRecommendation(id: Long, isChecked: Boolean, onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null, toast: Boolean = true)
    fun handleAnalyticsEvent(newState: TokenRequest)
    fun openShareUrl(urls: List<String?>, previewObjectId: Long?, app: WebApiApplication, callback: PickerCallback)
    fun openAppLink(app: WebApiApplication, appLink: String)
    fun shareExternal(urls: List<String?>, settings: AccountSettings, app: WebApiApplication)
    fun refreshPage()
    fun confirmAction(confirm: Boolean, close: Boolean, listener: Function0<Unit>)
    fun showNotification(userId: Long, senderId: Long, body: String)
    fun closeApp()
    fun showSnackbar(state: SnackbarMessage)
    fun openApp(app: WebApiApplication, requestCode: Int)
    fun setAppPosition(app: WebApiApplication, requestCode: Int)
    fun hideProgress()
    fun setToolbarVisible(visible: Boolean, animated: Boolean)
    fun showError()
    fun setTitle(title: String)
    fun hideBanner()
    fun reload()
    fun showPermissionDialog(app: WebApiApplication, orderInfo: OrderAndSubscriptionHandler.OrderInfo)
    fun setFullscreen(value: Boolean): Boolean
    fun processAuth(state: TokenRequest)
    fun showProgress()
    fun clearHistory()
    fun onBackPressed()
    fun hideToolbar()

    val currentUrl: String?
    val resultCallback: Function1<Result?, Unit>
    /**
     * Shared CompositeDisposable, so subscriptions added here can be disposed together by whoever
     * clears it.
     */
    val pageLoader: CompositeDisposable
    /**
     * Nullable, so callers must handle a null Activity.
     */
    val activity2: Activity?

    interface BrowserPresenter {
        // Passes this presenter's userId to the view's isFriend, so with the default isFriend the
        // result is always false.
        fun isAllowed(): Boolean {
            return view.isFriend(userId)
        }

        fun isAdsEnabled(): Boolean
        fun reset()
        fun isLoaded(): Boolean
        fun setLoading(loading: Boolean)
        fun setApp(app: WebApiApplication)
        fun setLaunchParams(params: BrowserAuthState?)
        fun setReferrer(referrer: String?)
        fun buildAppLink(`object`: JSONObject): String
        fun setHintType(hint: AccountSettings?)
        fun setVisible(visible: Boolean)
        fun setMuted(muted: Boolean)
        val isRecommendationEnabled: Boolean
        val appId: String
        val headers: Map<String?, String?>?
        val appInfo: WebApiApplication?
        val adsState: AdsState?
        val currentUrl: String?
        val menuItems: MutableList<MenuStateListener>
        // Read by the default isAllowed, so it must hold a valid id before that check runs.
        val userId: Long
        val bridgeAnalytics: ZalnoTixAnalytics?
        val browserAnalytics: VkBrowserAnalytics?
        val tracker: TrackerInfo?
        val isCacheEnabled: Boolean
        val isExternal: Boolean
        val adsInfo: ChatType
        val isDirty: Boolean
        val isDisposed: Boolean
        val isFullscreen: Boolean
        // Declared as BrowserView, and BrowserAppPresenter and BrowserResultPresenter override it
        // with narrower view types, which Kotlin allows for a val.
        val view: BrowserView
        val isMuted: Boolean
        val appTitle: String?
        val permissions: BrowserAuthState?
        val session: StatusBarController?
        val app: WebApiApplication
        val width: Int?
        fun setSession(session: StatusBarController?)
    }
}
