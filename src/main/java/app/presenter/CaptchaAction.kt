/*
 * Holds the browser screen's state for the bridge handlers. That state is the shown app, which
 * starts from the launch data and is replaced by setApp, plus the load flags the WebView client
 * drives, the mute and disposed flags, and the status-bar session and launch permissions handed in
 * from outside. Most getters read the current app first and fall back to the launch data, so a
 * page with no app still has an id, title and URL while the app-only features switch off. Nothing
 * is cached: each getter recomputes from currentApp or dataProvider on every read.
 */
package app.presenter

import app.core.ApiConfig
import app.identity.model.AccountSettings
import app.model.WebApiApplication
import app.statusbar.StatusBarController
import auth.BrowserAuthState
import browser.bridge.BrowserView
import chat.model.AdsState
import chat.model.ChatType
import com.vk.superapp.navigation.VkBrowserAnalytics
import com.vk.superapp.navigation.ZalnoTixAnalytics
import ct.TrackerInfo
import menu.MenuStateListener
import org.json.JSONObject
import superapp.bridge.ServiceLocator
import java.net.URLEncoder

/**
 * The mini-app browser's presenter: the app the screen shows (from [dataProvider]), its URL and the
 * screen's state, as the bridge handlers and the browser's helpers read them.
 */
open class CaptchaAction(
    override val view: BrowserView,
    private val dataProvider: AppLaunchInfo
) : BrowserView.BrowserPresenter {

    /**
     * loading and loaded move together. Both are false before the first load and after reset;
     * setLoading(true) makes them true and false, and setLoading(false) makes them false and true.
     */
    private var loading = false
    private var loaded = false
    private var muted = false
    /**
     * Null means a plain page with no mini-app; isExternal, isRecommendationEnabled,
     * isCacheEnabled and app all branch on it.
     */
    private var currentApp: WebApiApplication? = dataProvider.app

    /**
     * Only setLaunchParams or a subclass writes this, and it stays null until then.
     */
    override var permissions: BrowserAuthState? = null
        protected set
    private var statusBar: StatusBarController? = null
    override var isDisposed: Boolean = false
        protected set

    override fun isAdsEnabled(): Boolean = false

    /**
     * Returns the screen to the not-yet-loaded state, so isLoaded and isDirty both answer false
     * until the next load starts.
     */
    override fun reset() {
        loading = false
        loaded = false
    }

    override fun isLoaded(): Boolean = loaded

    /** The page counts as loaded once a load ends, until the next load starts. */
    override fun setLoading(loading: Boolean) {
        this.loading = loading
        loaded = !loading
    }

    override fun setApp(app: WebApiApplication) {
        currentApp = app
    }

    override fun setLaunchParams(params: BrowserAuthState?) {
        permissions = params
    }

    override fun setReferrer(referrer: String?) = Unit

    /** The app's link with the query parameters of [object]. */
    override fun buildAppLink(`object`: JSONObject): String {
        // Each key and the text of its value are URL-encoded as UTF-8 and joined with "&"; a value
        // of JSONObject.NULL becomes the text "null".
        val query = `object`.keys().asSequence().joinToString("&") {
            "${URLEncoder.encode(it, "UTF-8")}=${URLEncoder.encode("${`object`.opt(it)}", "UTF-8")}"
        }
        return "https://${ApiConfig.host}/app$userId" + if (query.isEmpty()) "" else "?$query"
    }

    override fun setHintType(hint: AccountSettings?) = Unit

    override fun setVisible(visible: Boolean) = Unit

    override fun setMuted(muted: Boolean) {
        this.muted = muted
    }

    override fun setSession(session: StatusBarController?) {
        statusBar = session
    }

    override val session: StatusBarController?
        get() = statusBar

    /** Marks the screen gone: the bridge answers no more once it is disposed. */
    fun dispose() {
        isDisposed = true
    }

    override val isRecommendationEnabled: Boolean
        get() = currentApp?.isMiniApp == true

    /**
     * The same number as userId, written as text, so it follows setApp.
     */
    override val appId: String
        get() = userId.toString()

    override val headers: Map<String?, String?>?
        get() = dataProvider.headers?.toMap()

    override val appInfo: WebApiApplication?
        get() = currentApp

    override val adsState: AdsState?
        get() = null

    /** The URL the screen loads (AppLaunchData / DefaultLaunchData). */
    override val currentUrl: String?
        get() = dataProvider.buildUrl()

    /**
     * Starts empty and is handed out as is, so callers add and remove listeners on this very list.
     */
    override val menuItems: MutableList<MenuStateListener> = ArrayList()

    /** The id of the mini-app shown, which the launch data keep as its timestamp. */
    override val userId: Long
        get() = currentApp?.id ?: dataProvider.timestamp

    /** The page's bridge calls, as the host's analytics bridge hears of them. */
    override val bridgeAnalytics: ZalnoTixAnalytics = object : ZalnoTixAnalytics {
        // Every parameter becomes a string through optString, so {"n":1} is sent as {"n":"1"}.
        // Null params send an empty map under the method name.
        override fun trackBridgeEvent(method: String, params: JSONObject?) {
            val data = HashMap<String, String>()
            params?.keys()?.forEach { data[it] = params.optString(it) }
            ServiceLocator.analytics().trackEvent(method, data)
        }
    }

    override val browserAnalytics: VkBrowserAnalytics?
        get() = null

    override val tracker: TrackerInfo?
        get() = dataProvider.listener

    /**
     * False when there is no app, so a plain page is never cached.
     */
    override val isCacheEnabled: Boolean
        get() = currentApp?.canCache == true

    override val isExternal: Boolean
        get() = currentApp == null

    override val adsInfo: ChatType
        get() = dataProvider.sourceType

    /**
     * True only between the start of a load and its end.
     */
    override val isDirty: Boolean
        get() = loading

    override val isFullscreen: Boolean
        get() = dataProvider.isFullscreen

    override val isMuted: Boolean
        get() = muted

    /**
     * Uses the app's title first, then the launch data's title; it is null when both are.
     */
    override val appTitle: String?
        get() = currentApp?.title ?: dataProvider.title

    /** The app shown; a plain page has none and reading this throws. */
    override val app: WebApiApplication
        get() = currentApp ?: throw IllegalStateException("no app on this page")

    override val width: Int?
        get() = null
}
