/*
 * Decides whether and when to prompt the user to pin the current web app to the home screen or to
 * recommend it, and reports each outcome back to the page. fetchRecommendation asks the server
 * once for a NeedActionResult. A start-time result shows its prompt at once if the screen is
 * resumed, or is parked in pendingShow until onResume. onClose shows a close-time prompt once the
 * stopwatch has passed the result's expiry, and parks the close callback in pendingClose until a
 * sheet listener calls finishPrompt. A pin request is tagged with a random id, and the next
 * onResume checks that id, reports success or error, and clears it.
 */
package app.shortcut

import android.app.Activity
import android.graphics.Bitmap
import android.widget.TextView
import app.access2.AccessValidator
import app.ads.AdController
import app.browser.StopwatchTimer
import app.model.AppLifecycleEvent
import app.model.WebApiApplication
import app.request2.NeedActionResult
import app.ui.BottomSheet
import app.util.LogDispatcher
import app.util.MainThread
import app.zalnotix.AddToHomeScreenError
import app.zalnotix.AddToHomeScreenResponse
import app.zalnotix.RecommendResponse
import app.access2.WebAppMethod
import browser.bridge.BrowserView.BrowserPresenter
import device.DimensionUtils
import device.LauncherChecker
import java.util.UUID
import java.util.concurrent.TimeUnit
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappHostBridge
import superapp.browser.R
import app.webapp.BottomSheetInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class AddToHomePresenter(
    private val view: AddToHomeView,
    internal val presenter: BrowserPresenter,
    internal val browser: AdController
) {
    /**
     * The server's answer. Once it is set, fetchRecommendation never asks again, and every prompt
     * path reads it.
     */
    private var recommendation: NeedActionResult? = null
    /**
     * Non-null while a check request is in flight. Together with recommendation it limits
     * fetchRecommendation to one request. doFinally clears it on success, error or dispose.
     */
    private var subscription: Disposable? = null
    private val timer: StopwatchTimer = StopwatchTimer()
    private var isResumed: Boolean = false
    /**
     * Set when a start-time prompt arrives while paused. onResume consumes it and runs
     * canShowRecommendation again before showing.
     */
    private var pendingShow: Boolean = false
    /**
     * Only the notification sheet is kept here, so it is the only prompt that onPause dismisses.
     */
    private var currentDialog: BottomSheet? = null
    /**
     * Once true, showOnEvent shows no further prompt and only runs the close callback, so each
     * presenter shows at most one prompt.
     */
    private var dialogShown: Boolean = false
    /**
     * The pin request that the next onResume must confirm or report as failed.
     */
    private var pendingRequest: ShortcutPendingData? = null

    /**
     * getActivity may return null, and callers then skip their work. Subscriptions go into the
     * view's disposables, so their lifetime is tied to the view.
     */
    interface AddToHomeView {
        fun getActivity(): Activity?
        fun getDisposables(): CompositeDisposable
    }

    private fun fetchRecommendation() {
        // Both must be null: a loaded result or an in-flight request blocks a second request.
        if (recommendation == null && subscription == null) {
            val userId = presenter.userId
            val currentUrl = presenter.currentUrl
            ServiceLocator.apiProvider().apiMethods().sendCheckAction(userId, currentUrl)
                .doOnSubscribe {
                    // The disposable is stored on subscribe, before any result arrives, so a
                    // second call made during the request returns early.
                    subscription = it
                    view.getDisposables().add(it)
                }
                .doFinally { clearSubscription() }
                .subscribe(
                    {
                        onRecommendationLoaded(it)
                    },
                    {
                        onRecommendationFailed(it)
                    })
        }
    }

    private fun onRecommendationLoaded(result: NeedActionResult) {
        recommendation = result
        // Example: a start-time RECOMMEND that loads while paused sets pendingShow, and the sheet
        // appears on the next onResume.
        if (result.isOnStart() && canShowRecommendation()) {
            if (isResumed) {
                pendingShow = false
                showOnEvent(AppLifecycleEvent.ON_START, null)
            } else {
                pendingShow = true
            }
        }
    }

    private fun onRecommendationFailed(throwable: Throwable) {
        LogDispatcher.logException(throwable)
    }

    private fun clearSubscription() {
        subscription = null
    }

    private fun onAddCheckResult(item: Boolean?) {}

    /**
     * Builds the host's home-screen-shortcut sheet with the game or app title strings and a 72dp
     * icon. source records whether the bridge or the server's recommendation asked for it.
     */
    private fun showShortcutDialog(
        activity: Activity,
        source: ShortcutPendingData.PendingSource
    ) {
        val appName: String? = if (presenter.app.isHtml5Game) {
            activity.getString(R.string.game_shortcut_title, presenter.appInfo?.title)
        } else {
            activity.getString(R.string.app_shortcut_title, presenter.appInfo?.title)
        }
        val buttonText: String? = activity.getString(
            if (presenter.app.isHtml5Game) R.string.game_shortcut_subtitle else R.string.app_shortcut_subtitle
        )
        // Missing app info, icon or URL leaves the image URL empty rather than null.
        val iconUrl: String = presenter.appInfo?.icon?.getImage(DimensionUtils.dp(72))?.url ?: ""
        val shortcutItem = SuperappHostBridge.GroupAction.HomeScreenShortcut(
            imageUrl = iconUrl,
            title = appName.orEmpty(),
            subTitle = buttonText.orEmpty(),
        )
        // Negative and cancel both report an add-to-home-screen error to the page; only the
        // positive button goes on to create the shortcut.
        ServiceLocator.superappHost().showGroupAction(shortcutItem, object : BottomSheetInfo.SheetListener {
            override fun onNegative() {
                browser.showAd(
                    WebAppMethod.ADD_TO_HOME_SCREEN,
                    AddToHomeScreenError(clientError = AccessValidator.createError(WebAppMethod.ADD_TO_HOME_SCREEN, browser))
                )
                finishPrompt()
            }

            override fun onPositive() {
                // onShortcutRequest only starts the pin. Its result is reported later, from
                // onResume.
                onShortcutRequest(source)
                finishPrompt()
            }

            override fun onCancel() {
                browser.showAd(
                    WebAppMethod.ADD_TO_HOME_SCREEN,
                    AddToHomeScreenError(clientError = AccessValidator.createError(WebAppMethod.ADD_TO_HOME_SCREEN, browser))
                )
                finishPrompt()
            }
        })
    }

    fun scheduleRefreshIfNeeded() {
        MainThread.runOnUiThread {
            // The recommendation is fetched only for an installed app. An unknown appInfo counts
            // as not installed.
            if (isAppInstalled)
                fetchRecommendation()
        }
    }

    fun scheduleRefresh() {
        MainThread.runOnUiThread { fetchRecommendation() }
    }

    /**
     * A page request through the bridge. Without an activity nothing is shown and nothing is
     * reported.
     */
    fun onBridgeShortcutRequest() {
        MainThread.runOnUiThread {
            view.getActivity()?.let {
                showShortcutDialog(
                    it,
                    ShortcutPendingData.PendingSource.BRIDGE
                )
            }
        }
    }

    fun onShortcutRequest(source: ShortcutPendingData.PendingSource) {
        val activity = view.getActivity() ?: return
        val application = presenter.app
        view.getDisposables().add(
            Single.defer {
                createShortcutInfo(application, activity)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onShortcutReady(source, activity, it)
                }, {
                    // The icon did not load: nothing can be pinned, and the page is told so.
                    LogDispatcher.logException(it)
                    browser.showAd(
                        WebAppMethod.ADD_TO_HOME_SCREEN,
                        AddToHomeScreenError(clientError = AccessValidator.createError(WebAppMethod.ADD_TO_HOME_SCREEN, browser))
                    )
                }
                )
        )
    }

    private fun onShortcutReady(
        source: ShortcutPendingData.PendingSource,
        activity: Activity,
        data: ShortcutInfo,
    ) {
        // Each request gets a fresh id and replaces any earlier pending one. The launcher's answer
        // is not known here, so onResume looks the id up later.
        pendingRequest = ShortcutPendingData(UUID.randomUUID().toString(), source)
        ShortcutHelper.requestPinShortcut(activity, data, pendingRequest?.pendingIdForShortcut)
    }

    fun onPause() {
        isResumed = false
        timer.pause()
        // Sheets shown by the host are not held here and stay open.
        currentDialog?.dismiss()
    }

    fun onResume() {
        isResumed = true
        timer.resume()
        if (pendingShow) {
            pendingShow = false
            // Checked again because launcher support and pin state can differ from when the result
            // loaded.
            if (recommendation != null && recommendation!!.isOnStart() && canShowRecommendation()) {
                showOnEvent(AppLifecycleEvent.ON_START, null)
            }
        }

        // On every resume the outcome of the last action is reported to the page: the
        // recommendation the server asked for, and the shortcut last requested.
        if (recommendation?.action == NeedActionResult.Action.RECOMMEND) {
            // Sent on every resume while the action is RECOMMEND, using the app's current
            // isRecommended value.
            browser.loadAd(
                WebAppMethod.RECOMMEND_APP,
                RecommendResponse(data = RecommendResponse.Data(presenter.app.isRecommended))
            )
        }

        if (pendingRequest?.pendingIdForShortcut != null) {
            // Without an activity the shortcut counts as not pinned, and an error is reported.
            val pinned = view.getActivity()?.applicationContext?.let {
                ShortcutHelper.isShortcutPinned(
                    it,
                    presenter.userId,
                    pendingRequest!!.pendingIdForShortcut
                )
            } ?: false
            if (pinned) {
                try {
                    // Only BRIDGE and REQUEST pins are tracked. The flag is true for BRIDGE. A
                    // throw from analytics is swallowed so the page still gets its response.
                    if (pendingRequest?.source == ShortcutPendingData.PendingSource.BRIDGE ||
                        pendingRequest?.source == ShortcutPendingData.PendingSource.REQUEST
                    ) {
                        presenter.browserAnalytics?.trackShortcutAdded(pendingRequest?.source == ShortcutPendingData.PendingSource.BRIDGE)
                    }
                } catch (_: Throwable) {
                }
                browser.loadAd(
                    WebAppMethod.ADD_TO_HOME_SCREEN,
                    AddToHomeScreenResponse(
                        data = AddToHomeScreenResponse.Data(true)
                    )
                )
            } else {
                browser.showAd(
                    WebAppMethod.ADD_TO_HOME_SCREEN,
                    AddToHomeScreenError(clientError = AccessValidator.createError(WebAppMethod.ADD_TO_HOME_SCREEN, browser))
                )
            }
            // Cleared whether or not the pin succeeded, so each request is reported once.
            pendingRequest = null
        }
    }

    /**
     * RECOMMEND and RECOMMENDATION_FROM_NOTIFICATION always qualify. ADD_TO_MAIN_SCREEN qualifies
     * only when the launcher supports pinning and the app is not pinned yet. A null result or NONE
     * gives false.
     */
    private fun canShowRecommendation(): Boolean {
        if (recommendation?.action == NeedActionResult.Action.RECOMMEND) {
            return true
        }
        if (recommendation?.action == NeedActionResult.Action.ADD_TO_MAIN_SCREEN && canAddToHomeScreen()) {
            return true
        }
        return recommendation?.action == NeedActionResult.Action.RECOMMENDATION_FROM_NOTIFICATION
    }

    /**
     * function is the caller's close step. It runs at once unless a close-time prompt is shown, in
     * which case it waits for finishPrompt.
     */
    fun onClose(function: (() -> Unit)?) {
        if (recommendation != null && (recommendation!!.action != NeedActionResult.Action.ADD_TO_MAIN_SCREEN || canAddToHomeScreen())) {
            val currentTime = timer.elapsedMillis()
            // Example: with expiresAt 30000 and an elapsed time of 12000 the close goes straight
            // on, while at 31000 the prompt is shown.
            if (recommendation!!.isOnClose() && recommendation!!.expiresAt() <= currentTime) {
                showOnEvent(AppLifecycleEvent.ON_CLOSE, function)
            } else {
                function?.invoke()
            }
        } else {
            function?.invoke()
        }
    }

    private fun showOnEvent(appLifecycleEvent: AppLifecycleEvent, function: (() -> Unit)?) {
        val activity = view.getActivity()
        // Without an activity, or after a prompt was already shown, the code falls through to run
        // the callback directly.
        if (activity != null && !dialogShown) {
            val result = recommendation
            if (result != null) {
                // Stored before the sheet opens so that the listener's finishPrompt can resume the
                // close. For ON_START it is null.
                pendingClose = function
                when (result.action) {
                    NeedActionResult.Action.RECOMMEND -> {
                        val title = activity.getString(R.string.confirm_recommendation)
                        val addText = activity.getString(R.string.recommendation_subtitle, presenter.appInfo?.title)
                        ServiceLocator.superappHost().showGroupAction(
                            SuperappHostBridge.GroupAction.Recommendation(title, addText),
                            ShortcutCallbacks(this),
                        )
                    }

                    NeedActionResult.Action.ADD_TO_MAIN_SCREEN -> {
                        showShortcutDialog(activity, ShortcutPendingData.PendingSource.REQUEST)
                    }

                    NeedActionResult.Action.RECOMMENDATION_FROM_NOTIFICATION -> {
                        val text = recommendation?.text
                        if (text != null) {
                            // Inflated without a parent, and then filled with the server's text. A
                            // null text shows nothing but still marks the prompt as shown.
                            val contentView = activity.layoutInflater.inflate(R.layout.recommendation_notification, null)
                                ?.apply { findViewById<TextView>(R.id.recommendation_text).text = text }
                            val dialog = BottomSheet.Builder(activity).apply {
                                setView(contentView)
                                // The sheet closes by itself after ten seconds.
                                setTimeout(TIMEOUT_MS)
                                setCornerRadius(DimensionUtils.dp(8))
                            }.build()
                            currentDialog = dialog.show(activity.window)
                        }
                    }

                    // NONE returns before dialogShown is set and before the status update, and the
                    // close callback runs directly.
                    NeedActionResult.Action.NONE -> {
                        finishPrompt()
                        return
                    }

                    else -> {}
                }
                dialogShown = true
                // Reports which event showed which action. This request is not stored in
                // subscription and does not block fetchRecommendation.
                val disposable = ServiceLocator.apiProvider()
                    .apiMethods()
                    .sendLifecycleEvent(presenter.userId, appLifecycleEvent, recommendation!!.action.key())
                    .subscribe(
                        { finished ->
                            onAddCheckResult(finished)
                        },
                        { throwable ->
                            LogDispatcher.logException(throwable)
                        }
                    )
                view.getDisposables().add(disposable)
                // A close waits for the prompt's answer (the notification closes at once).
                if (result.action == NeedActionResult.Action.RECOMMENDATION_FROM_NOTIFICATION) finishPrompt()
                return
            }
        }
        function?.invoke()
    }

    /** The close that waits for the close-time prompt's answer. */
    private var pendingClose: (() -> Unit)? = null

    /** The prompt was answered: a close that waited for it goes on. */
    internal fun finishPrompt() {
        // The field is cleared before the callback runs, so a second answer or a re-entrant call
        // cannot run the close twice.
        pendingClose?.also { pendingClose = null }?.invoke()
    }

    fun onDestroy() {
        timer.reset()
    }

    private val isAppInstalled: Boolean
        get() = presenter.appInfo?.installed ?: false

    private fun canAddToHomeScreen(): Boolean {
        // No activity means the shortcut cannot be offered.
        val act = view.getActivity() ?: return false
        return LauncherChecker.isSupported(act) && !ShortcutHelper.isShortcutPinned(act, presenter.userId)
    }

    companion object {
        private val TIMEOUT_MS: Long = TimeUnit.SECONDS.toMillis(10L)

        /**
         * Picks the icon URL at the launcher's icon size and loads the bitmap. A load failure
         * reaches onShortcutRequest's error handler, which reports an error to the page.
         */
        private fun createShortcutInfo(app: WebApiApplication, activity: Activity): Single<ShortcutInfo> {
            val photo = app.icon.getImage(ShortcutHelper.getLauncherIconSize(activity)).url
            return ServiceLocator.imageLoader().loadBitmap(photo).map { bitmapIcon -> renderIcon(app, bitmapIcon) }
        }

        private fun renderIcon(app: WebApiApplication, bitmapIcon: Bitmap): ShortcutInfo {
            return ShortcutHelper.buildShortcutData(bitmapIcon, app)
        }
    }
}
