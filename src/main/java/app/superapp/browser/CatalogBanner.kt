/*
 * Hosts one mini-app page in a WebView taken from the kit's tab cache, keyed by the presenter's
 * userId, and serves as that page's host for bridge calls. onCreate turns the arguments into
 * launch data and a presenter. onCreateView takes or builds the cached WebView and bridge, points
 * the bridge back at this screen and wraps the view with a menu button; onDestroyView undoes these
 * steps in reverse and releases the tab. Server calls for subscriptions, orders and
 * recommendations are collected in pageLoader and report to the page through the bridge's
 * adController. Activity results go to the chrome client when it owns the request code, otherwise
 * to the result handler.
 */
package app.superapp.browser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import ads.AdsItem
import app.access2.WebAppMethod
import app.subscription.ui.OrderBoxSheet
import app.subscription.ui.SubscriptionConfirmDialog
import app.subscription.ui.SubscriptionDialog
import app.model.ImageGallery
import app.model.ImageSize
import app.model.PaymentMethods
import app.request2.StatsPage
import events.AdEventData
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import superapp.browser.R
import app.access2.WebAppCallback
import app.actionmenu.GameMenuSheet
import app.ads.AdController
import app.browser.actions.PickerCallback
import app.browser.actions.RetryViewImpl
import app.browser.addJsInterface
import app.bridge.handlers.OrderAndSubscriptionHandler
import app.identity.model.AccountSettings
import app.model.CheckboxState
import app.model.SubscriptionInfo
import app.model.WebApiApplication
import app.presenter.AppLaunchData
import app.presenter.AppLaunchInfo
import app.presenter.CaptchaAction
import app.presenter.DefaultLaunchData
import app.resources.SuperappHolder
import app.share.superapp.ShareController
import app.shortcut.AddToHomePresenter
import app.statusbar.FragmentStatusBarController
import app.util.LogDispatcher
import app.web.TabManager
import app.web.chrome.AppChromeClient
import app.webview.AppCache
import browser.bridge.BrowserView
import common.FileChooserHandler
import com.vk.superapp.browser.ui.VkBrowserActivity
import groupmodel.SnackbarMessage
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import jsbridge.JsInterface
import res.ViewIds
import org.json.JSONObject
import permission.PermissionHelper
import routing.Destination
import routing.Result
import snackbar.AuthSnackbar
import superapp.bridge.JsBridge
import superapp.bridge.ServiceLocator
import superapp.scopes.ScopeGrantManager
import tokens.TokenRequest
import webbridge.ViewBridge

/**
 * The mini-app browser screen: it shows the page of one mini-app (or of one URL) in a WebView that
 * it takes from the kit's WebView cache, with the page's JavaScript bridge added, and sends what
 * started screens give back to the page. Arguments: [KEY_APP] (a mini-app), or "key_url" and
 * "key_application_id" (a page, as PaymentBrowserFragment.Builder writes them).
 */
open class CatalogBanner : Fragment(), BrowserView {

    /**
     * Set in onCreate; its app is non-null only for mini-app launches, and that alone gates the
     * menu button and every addToHome call.
     */
    lateinit var launchData: AppLaunchInfo
        private set
    lateinit var presenter: BrowserView.BrowserPresenter
        private set
    /**
     * Non-null only between onCreateView and onDestroyView; isBrowserReady and currentUrl depend
     * on that.
     */
    var webView: WebView? = null
        private set
    /**
     * The tab cache's entry outlives this view, so its lastLoadedUrl survives a recreated screen
     * and stops loadUrlForApp from loading again.
     */
    var cacheEntry: AppCache? = null
        private set
    var commands: BrowserCommands? = null
        private set
    /**
     * Assigned in onCreateView, so bridge and provideBridge throw if used earlier.
     */
    private lateinit var pageBridge: MiniAppBridge

    /** The kit's WebView cache. */
    private val tabs: TabManager
        get() = SuperappHolder.getApi()

    /** The browser as its helpers see it: the bridge's event sink, the presenter, the host. */
    val browserView: MiniAppBrowserView = Browser()

    val isBrowserReady: Boolean
        get() = webView != null && presenter.isLoaded()

    private val shareController by lazy { ShareController(browserView.adController, ShareTrackingAction(browserView)) }
    /**
     * Kept as a Lazy so onDestroy can ask isInitialized and release the handler only if one was
     * built.
     */
    private val resultHandlerLazy = lazy {
        ActivityResultHandler(requireContext(), browserView.adController, presenter.userId, browserView as Browser, shareController)
    }
    private val resultHandler by resultHandlerLazy
    /**
     * The file chooser carries FILE_CHOOSER_CODE; onActivityResult sends results to this client
     * when hasRequestCode matches.
     */
    private val chromeClient by lazy { AppChromeClient(browserView as Browser, FileChooserHandler(this, FILE_CHOOSER_CODE)) }

    /** The shortcut and recommendation prompts of the app. */
    val addToHome by lazy {
        AddToHomePresenter(object : AddToHomePresenter.AddToHomeView {
            override fun getActivity(): Activity? = activity
            // The prompts' requests join pageLoader, so they end when the view is destroyed.
            override fun getDisposables(): CompositeDisposable = pageLoader
        }, presenter, browserView.adController)
    }

    /** What the action menu's items do. */
    val menuActions by lazy { BrowserMenuActions(this) }

    /** The action menu while it is shown. */
    var menu: GameMenuSheet? = null
        private set

    /** Shows the app's action menu. */
    fun showActionMenu() {
        // A new sheet is built on every call with the launch data's debug flag, and it replaces
        // the one held in menu.
        menu = GameMenuSheet(presenter, menuActions, launchData.isDebug).also { it.show(requireContext(), MENU_TAG, null) }
    }

    /**
     * Open so subclasses can supply another presenter; called once, from onCreate.
     */
    open fun createPresenter(dataProvider: AppLaunchInfo): BrowserView.BrowserPresenter = CaptchaAction(this, dataProvider)

    protected open val webClient: BaseWebClient
        get() = defaultWebClient
    /**
     * Built once, so every view creation gives the WebView the same client instance.
     */
    private val defaultWebClient by lazy { BaseWebClient(this) }

    /** The object the page reaches under the bridge's name. */
    open val bridge: WebAppCallback
        get() = object : WebAppCallback {
            // A new JsInterface is made on each read, but only a freshly built WebView receives
            // it; a cached one keeps the interface it was created with.
            override fun get() = JsInterface(MiniAppBridge.INTERFACE_NAME, MiniAppJsInterface(pageBridge))
        }

    fun provideBridge(): ViewBridge = pageBridge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        val app = args.getParcelable<WebApiApplication>(KEY_APP)
        // A parcelled app gives an app destination with an optional URL override. Otherwise the
        // screen becomes a plain page of key_url and key_application_id, and getLong gives 0 when
        // the id is missing.
        launchData = if (app != null) {
            AppLaunchData(Destination.App(app, args.getString(KEY_URL)))
        } else {
            DefaultLaunchData(Destination.Page(args.getString(KEY_URL), args.getLong(KEY_APP_ID), false, false, emptyMap()))
        }
        presenter = createPresenter(launchData)
        // Must follow createPresenter, which needs launchData to be set already.
        presenter.setSession(FragmentStatusBarController(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val tabId = presenter.userId
        val cached = tabs.findTab(tabId)
        // Lookup happens before acquire; tabs.release in onDestroyView balances this acquire.
        tabs.acquire(tabId)
        // A cached tab's bridge is reused only when it is a MiniAppBridge, and its host is
        // switched to this screen so calls from the still-running page reach the new fragment.
        pageBridge = (cached?.js?.bridge as? MiniAppBridge)?.also { it.host = this } ?: MiniAppBridge(this)
        // The commands object becomes the presenter's launch params and is released in
        // onDestroyView.
        commands = BrowserCommands(this, pageBridge).also { presenter.setLaunchParams(it) }
        // Only a missing tab builds a WebView: JavaScript and DOM storage are turned on, the
        // bridge object is added, and the entry is saved under tabId so later screens with the
        // same id reuse the page.
        val entry = cached ?: WebView(requireContext()).let { view ->
            val js = bridge.get()
            view.settings.javaScriptEnabled = true
            view.settings.domStorageEnabled = true
            view.addJsInterface(js)
            AppCache(view, JsBridge(pageBridge, js.name())).also { tabs.saveTab(tabId, it) }
        }
        cacheEntry = entry
        // The !! assumes that every cache entry still holds its WebView.
        val view = entry.webView!!
        (view.parent as? ViewGroup)?.removeView(view)
        // Clients are set again on every view creation, so callbacks reach this fragment and not
        // the one that first built the WebView; a cached WebView may still be attached to an
        // earlier layout, so it is detached from that parent first, because a view can have only
        // one parent.
        view.webViewClient = webClient
        view.webChromeClient = chromeClient
        webView = view
        return FrameLayout(requireContext()).apply {
            addView(view)
            // The screen's menu control: it opens the app's action menu.
            if (launchData.app != null) addView(ImageButton(context).apply {
                id = ViewIds.btn_more
                setImageResource(android.R.drawable.ic_menu_more)
                setOnClickListener { showActionMenu() }
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Permission updates are subscribed only for their side effects; errors are logged.
        commands?.let { pageLoader.add(it.observePermissions().subscribe({}, LogDispatcher::logException)) }
        // With force false, a cached page that has already recorded a URL is not loaded again.
        browserView.loadUrlForApp(false)
        if (launchData.app != null) addToHome.scheduleRefreshIfNeeded()
    }

    /** Loads the app's URL into the page. */
    fun loadData() {
        val url = launchData.buildUrl()
        // Recorded before loading, so currentUrl has a value before the WebView reports one, and a
        // later screen on the same tab skips loadData.
        cacheEntry?.lastLoadedUrl = url
        webView?.loadUrl(url, launchData.headers.orEmpty())
    }

    /** The kit's host actions run for this screen: the one in front, or the one whose page calls ([BrowserCommands.call]). */
    @Suppress("UNCHECKED_CAST")
    fun actAsHost() {
        // Takes effect only when a host is registered and is a RetryViewImpl; because onResume
        // calls this, the screen resumed last becomes the host.
        if (ServiceLocator.checkHost()) (ServiceLocator.superappHost() as? RetryViewImpl<Fragment>)?.setHost(this)
    }

    override fun onResume() {
        super.onResume()
        actAsHost()
        if (launchData.app != null) addToHome.onResume()
    }

    override fun onPause() {
        if (launchData.app != null) addToHome.onPause()
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The chrome client's file chooser takes precedence; every other request code goes to the
        // result handler, which is created at this point if it does not exist yet.
        if (chromeClient.hasRequestCode(requestCode)) {
            chromeClient.handleActivityResult(requestCode, resultCode == Activity.RESULT_OK, data)
        } else {
            resultHandler.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        // Releases only this screen as host; the host decides what to do when a different screen
        // holds it.
        if (ServiceLocator.checkHost()) {
            @Suppress("UNCHECKED_CAST")
            (ServiceLocator.superappHost() as? RetryViewImpl<Fragment>)?.releaseHost(this)
        }
        // Commands are released and pageLoader is cleared before the WebView is detached, so
        // pending replies no longer reach a screen that has no view.
        commands?.release()
        pageLoader.clear()
        (webView?.parent as? ViewGroup)?.removeView(webView)
        webView = null
        // The bridge is unhooked only if it still points here, because a newer screen on the same
        // tab may already have claimed it.
        if (pageBridge.host === this) pageBridge.host = null
        // Balances acquire in onCreateView; the WebView itself stays in the cache for the next
        // screen.
        tabs.release(presenter.userId)
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (launchData.app != null) addToHome.onDestroy()
        // Checking isInitialized avoids building the handler, and calling requireContext, only to
        // release it.
        if (resultHandlerLazy.isInitialized()) resultHandler.release()
        (presenter as? CaptchaAction)?.dispose()
        super.onDestroy()
    }

    private val scopeGrants by lazy { ScopeGrantManager(requireContext()) }

    /** The page asks for scopes [urls] of [app] (of community [previewObjectId] when given): the scope dialog asks the user, [callback] gets the scopes chosen. */
    override fun openShareUrl(urls: List<String?>, previewObjectId: Long?, app: WebApiApplication, callback: PickerCallback) =
        scopeGrants.requestScopes(urls.filterNotNull(), previewObjectId, app, callback)

    /** The page shares [url] of its app: the host's share screen opens, its result goes back to the page. */
    fun share(url: String) = shareController.openApp(presenter.app, url, SHARE_CODE, false)

    /**
     * Only the first URL is shared; it falls back to the current page and then to an empty string.
     */
    override fun shareExternal(urls: List<String?>, settings: AccountSettings, app: WebApiApplication) =
        shareController.openUrl(app, urls.firstOrNull() ?: currentUrl.orEmpty(), SHARE_EXTERNAL_CODE, false)

    /**
     * Null entries are dropped before the items are emitted.
     */
    override fun createStoryObservable(list: List<AdsItem?>): Observable<*> = Observable.fromIterable(list.filterNotNull())

    override fun addCookie(url: String, cookie: String, domain: String?) {
        CookieManager.getInstance().setCookie(url, cookie)
    }

    /** Recommends app [id] (apps.recommend) and tells the callbacks how it went. */
    override fun sendRecommendation(id: Long, isChecked: Boolean, onSuccess: (() -> Unit)?, onError: (() -> Unit)?, toast: Boolean) {
        // isRecommended is changed only when id is this screen's app; onSuccess runs on every
        // success, and onError runs before the error is logged.
        pageLoader.add(
            ServiceLocator.superappApi().app.sendSetEnabled(id, isChecked)
                .subscribe({ if (presenter.app.id == id) presenter.app.isRecommended = isChecked; onSuccess?.invoke() }, { onError?.invoke(); LogDispatcher.logException(it) })
        )
    }

    override fun handleAnalyticsEvent(newState: TokenRequest) = Unit

    /** The subscription box's "create": the server makes the subscription to item [appLink] of [app], the user confirms it. */
    override fun openAppLink(app: WebApiApplication, appLink: String) =
        subscriptionBox(app, ServiceLocator.superappApi().app.sendGetStatsByName(app.id, appLink, null).map { it.code })

    override fun refreshPage() {
        webView?.reload()
    }

    override fun confirmAction(confirm: Boolean, close: Boolean, listener: Function0<Unit>) {
        // The two flags act independently; when both are set, the listener runs before the screen
        // closes.
        if (confirm) listener()
        if (close) closeApp()
    }

    override fun showNotification(userId: Long, senderId: Long, body: String) {
        context?.let { Toast.makeText(it, body, Toast.LENGTH_SHORT).show() }
    }

    /** Closes the screen; an app may first show the prompt the server asked for on close. */
    override fun closeApp() {
        // For an app, addToHome may show its close prompt and then finishes the activity from its
        // callback; a plain page finishes at once.
        if (launchData.app != null) addToHome.onClose { activity?.finish() } else activity?.finish()
    }

    /** The contact picker that the page's OPEN_CONTACTS opened (request code 21) answers the page. */
    fun onContactPicked(resultCode: Int, data: Intent?) {
        val handler = ResultHandler(browserView.adController)
        val contact = data?.data
        // A non-OK result or a missing contact URI cancels the page's request instead of answering
        // it.
        if (resultCode == Activity.RESULT_OK && contact != null) handler.handleResult(requireActivity(), contact) else handler.cancel("Cancelled")
    }

    /** The page asked about a private community: the screen says so. */
    override fun showSnackbar(state: SnackbarMessage) = AuthSnackbar.Builder(requireContext(), ServiceLocator.getUiSettings().getSnackbarStyle())
        .setMessage(getString(R.string.vk_apps_private_group, state.group().name)).build().show()

    /** Opens [app] in a browser screen of its own, for a result under [requestCode]. */
    fun openAppForResult(app: WebApiApplication, requestCode: Int) {
        // Nothing starts when the fragment has no context.
        context?.let { startActivityForResult(VkBrowserActivity.createAppIntent(it, app), requestCode) }
    }

    /** The subscription box's "resume" of subscription [requestCode]: the user confirms it again. */
    override fun openApp(app: WebApiApplication, requestCode: Int) = subscriptionBox(app, Observable.just(requestCode))

    /** The subscription box's "cancel" of subscription [requestCode]. */
    override fun setAppPosition(app: WebApiApplication, requestCode: Int) =
        subscriptionResult(ServiceLocator.superappApi().app.sendGetStats(app.id, requestCode, null))

    /** The subscription the box shows, and the one waiting to show again after payment settings. */
    private var subscriptionTarget: Pair<WebApiApplication, Int>? = null
    /**
     * Set by the browser callbacks and consumed once by setPendingMethod.
     */
    private var pendingSubscription: SubscriptionInfo? = null

    /**
     * Shared by create, which passes the server's stats code as the id, and resume, which passes
     * the id directly. It fetches that subscription and shows the confirm box on the main thread
     * because it opens a dialog; a failed fetch is sent to the page as a SHOW_SUBSCRIPTION_BOX
     * failure.
     */
    private fun subscriptionBox(app: WebApiApplication, subscriptionId: Observable<Int>) {
        // The id is paired with the fetched item so the box knows which subscription it confirms.
        pageLoader.add(subscriptionId.flatMap { id -> ServiceLocator.superappApi().app.sendGetSubscription(app.id, id).map { id to it } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (id, item) ->
                val icon = PaymentMethods(ImageGallery(listOf(ImageSize(item.iconUrl, 72, 72))))
                // The server item's price, period, title and expiry are copied into the
                // SubscriptionInfo that the dialog shows.
                showSubscriptionBox(app, id, SubscriptionInfo(item.price, item.period, item.title, icon, item.expireTime))
            }, { browserView.adController.sendFailureEvent(WebAppMethod.SHOW_SUBSCRIPTION_BOX, it) }))
    }

    private fun showSubscriptionBox(app: WebApiApplication, id: Int, info: SubscriptionInfo) {
        // Stored so setPendingMethod can show this same box again after payment settings.
        subscriptionTarget = app to id
        // Confirming sends the result request for this id to subscriptionResult; the denial and
        // payment-settings actions report through browserView.
        SubscriptionConfirmDialog.create(app, info,
            { subscriptionResult(ServiceLocator.superappApi().app.sendGetStatsByName(app.id, "", id)) },
            SubscriptionBoxDeniedAction(browserView) {},
            ConnectSdkAction(browserView, info, WebAppMethod.SHOW_SUBSCRIPTION_BOX)
        ).show(childFragmentManager, null)
    }

    /** The page gets the subscription's id once it is done (active or cancelled); still waiting, unpaid by the billing, it failed. */
    private fun subscriptionResult(result: Observable<StatsPage>) {
        val bridge = browserView.adController
        // Each reply is wrapped in SubscriptionState. A waiting state is sent as UNKNOWN_ERROR,
        // any other state as success with state.code as subscription_id, and a request error goes
        // to sendFailureEvent.
        pageLoader.add(result.map { SubscriptionState(it) }.observeOn(AndroidSchedulers.mainThread()).subscribe({ state ->
            if (state.isWaiting) bridge.sendFailure(WebAppMethod.SHOW_SUBSCRIPTION_BOX, AdEventData.BridgeErrorCode.UNKNOWN_ERROR)
            else bridge.sendSuccessEvent(WebAppMethod.SHOW_SUBSCRIPTION_BOX, JSONObject().put("success", true).put("subscription_id", state.code))
        }, { bridge.sendFailureEvent(WebAppMethod.SHOW_SUBSCRIPTION_BOX, it) }))
    }

    override fun hideProgress() = Unit

    override fun setToolbarVisible(visible: Boolean, animated: Boolean) = Unit

    override fun showError() = Unit

    override fun setTitle(title: String) {
        activity?.title = title
    }

    override fun hideBanner() = Unit

    override fun reload() = loadData()

    /** The order being bought in the order box. */
    private var pendingOrder: OrderAndSubscriptionHandler.OrderInfo? = null

    /** The order box of [app]: once the user agrees, the order (apps.getSettings) is shown to be paid. */
    override fun showPermissionDialog(app: WebApiApplication, orderInfo: OrderAndSubscriptionHandler.OrderInfo) {
        // Kept so sendPayment can read the item being bought.
        pendingOrder = orderInfo
        OrderBoxSheet(OrderBoxCallback(browserView) {
            // Runs only after the user agrees in the order box; the fetched order's id is written
            // into orderInfo before the check dialog opens.
            pageLoader.add(ServiceLocator.superappApi().app.sendGetSettings(app.id, orderInfo.item, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ order ->
                    orderInfo.orderId = order.getOrderId()
                    // The check dialog gets the fetched order, and its callback later leads to
                    // sendPayment.
                    SubscriptionDialog(OrderCheckCallback(browserView, app, order))
                        .show(requireContext(), getString(R.string.vk_order_title, orderInfo.item, app.title))
                }, { browserView.adController.sendFailureEvent(WebAppMethod.SHOW_ORDER_BOX, it) }))
        }).show(requireContext(), getString(R.string.vk_order_box_title, orderInfo.item, app.title))
    }

    override fun setFullscreen(value: Boolean): Boolean = false

    override fun processAuth(state: TokenRequest) = Unit

    override fun showProgress() = Unit

    override fun clearHistory() {
        webView?.clearHistory()
    }

    override fun onBackPressed() {
        val view = webView
        // Web history is walked back first; closing happens only when the page has nowhere to go
        // back to.
        if (view != null && view.canGoBack()) view.goBack() else closeApp()
    }

    override fun hideToolbar() = Unit

    /**
     * While the WebView is detached or not yet loaded, this falls back to the last URL that any
     * screen loaded into the cached tab.
     */
    override val currentUrl: String?
        get() = webView?.url ?: cacheEntry?.lastLoadedUrl

    override val resultCallback: Function1<Result?, Unit> = {}

    /**
     * Holds every subscription of the screen and its helpers; onDestroyView clears it, which
     * disposes them while keeping it usable for a recreated view.
     */
    override val pageLoader: CompositeDisposable = CompositeDisposable()

    override val activity2: Activity?
        get() = activity

    /** The screen as the order, subscription, chrome client and result helpers see it. */
    private inner class Browser : MiniAppBrowserView, MiniAppBrowserView.BrowserCallback {
        /**
         * The inner class reads the fragment's fields at each access, so the adController follows
         * whichever pageBridge onCreateView set; hostContext throws once the fragment is detached.
         */
        override val adController: AdController
            get() = pageBridge.adController

        override val sessionState: BrowserView.BrowserPresenter
            get() = presenter

        override val hostContext
            get() = requireContext()

        override val disposables: CompositeDisposable
            get() = pageLoader

        override fun getHostActivity(): Activity? = activity

        override fun setNeedsRefresh(needsRefresh: Boolean) = Unit

        /**
         * Pays order [orderId] of app [appId] with its auto-buy state (apps.setStatus), then polls the
         * order until the server has it paid: the order box's Result, else Failed.
         */
        override fun sendPayment(state: CheckboxState, appId: Long, orderId: Int, orderUrl: String) {
            val api = ServiceLocator.superappApi().app
            // Empty when no order box has set pendingOrder.
            val item = pendingOrder?.item.orEmpty()
            // Only the first status reply is used before polling starts. If the polling Maybe
            // completes empty, neither callback runs and the page gets no answer for
            // SHOW_ORDER_BOX.
            pageLoader.add(
                api.sendSetStatus(appId, orderId, orderUrl, state).firstOrError()
                    .flatMapMaybe { LimitedPager(ORDER_POLLS) { id -> api.sendGetSettings(appId, item, id).map { WebOrderState(it) } }.delayedPing() }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ order ->
                        if (order.isLoaded()) adController.sendSuccessEvent(WebAppMethod.SHOW_ORDER_BOX, JSONObject().put("status", true).put("order_id", order.getOrderId()))
                        else adController.sendFailure(WebAppMethod.SHOW_ORDER_BOX, AdEventData.BridgeErrorCode.UNKNOWN_ERROR)
                    }, { adController.sendFailureEvent(WebAppMethod.SHOW_ORDER_BOX, it) })
            )
        }

        override fun loadSubscriptions() = ServiceLocator.subscriptions().refresh(requireContext())

        override fun setHasPendingSubscription(hasPending: Boolean) {
            // Only clearing is acted on; a true flag leaves whatever setPendingSubscription
            // stored.
            if (!hasPending) pendingSubscription = null
        }

        override fun setPendingSubscription(subscription: SubscriptionInfo) {
            pendingSubscription = subscription
        }

        /** Payment settings refreshed the host's subscriptions: the pending subscription box shows again. */
        override fun setPendingMethod(method: WebAppMethod) {
            // Nothing happens without a target stored by showSubscriptionBox.
            val (app, id) = subscriptionTarget ?: return
            // The pending subscription is cleared before the box shows, so a second call does not
            // show it again.
            pendingSubscription?.let { pendingSubscription = null; showSubscriptionBox(app, id, it) }
        }

        override fun setOrderBusy(busy: Boolean) = Unit

        override fun showConsoleIfNeeded() = Unit

        /** Loads the app's URL unless the cached page already holds it. */
        override fun loadUrlForApp(force: Boolean) {
            // force true always loads. Otherwise a load happens only when the cache entry has
            // never recorded a URL, so a reused tab keeps its page.
            if (force || cacheEntry?.lastLoadedUrl == null) loadData()
        }

        override fun onLoadFinished() = presenter.setLoading(false)

        /** The page asked for the camera or microphone, which the app does not hold yet: the user is asked for them. */
        override fun onPermissionsDenied(permissions: List<String>) =
            PermissionHelper.requestPermission(activity, permissions.toTypedArray(), 0, 0, {})

        override fun onError(error: Throwable) = LogDispatcher.logException(error)

        /** The friends the user picked (GET_FRIENDS): their ids go to the page. */
        override fun onFriendsResult(intent: Intent) {
            // A missing result_ids extra gives an empty users array; each id becomes an object
            // with a single id field.
            val ids = intent.getLongArrayExtra("result_ids")?.toList().orEmpty()
            adController.sendSuccessEvent(
                WebAppMethod.GET_FRIENDS,
                JSONObject().put("users", org.json.JSONArray(ids.map { JSONObject().put("id", it) }))
            )
        }

        override fun onIdentityResult(intent: Intent?) = Unit

        /** The app opened for the page (request 112) closed: its status and payload go to the page as its close result (107). */
        override fun onActivityResult(resultCode: Int, intent: Intent?) = resultHandler.onActivityResult(CLOSE_CODE, resultCode, intent)
    }

    companion object {
        private const val MENU_TAG = "action_menu"
        /** How often a paid order is asked for before the page is told it failed. */
        private const val ORDER_POLLS = 5
        /**
         * appArgs sets only this key, so onCreate takes the app branch with no URL override.
         */
        const val KEY_APP = "key_app"
        const val KEY_URL = "key_url"
        const val KEY_APP_ID = "key_application_id"
        /**
         * These codes are passed to started screens and come back through onActivityResult;
         * FILE_CHOOSER_CODE is claimed by the chrome client, and the others go to the result
         * handler, so the values must stay distinct.
         */
        private const val FILE_CHOOSER_CODE = 119
        private const val SHARE_CODE = 102
        private const val SHARE_EXTERNAL_CODE = 105
        private const val CLOSE_CODE = 107

        /** The arguments of the screen of mini-app [app]. */
        fun appArgs(app: WebApiApplication): Bundle = Bundle().apply { putParcelable(KEY_APP, app) }
    }
}
