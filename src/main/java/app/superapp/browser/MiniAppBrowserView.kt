/*
 * Declares what the browser screen offers its helpers: the bridge to reply through, the presenter
 * and context, a bag for subscriptions, and setters for refresh, order and subscription state.
 * LifecycleHook and BrowserCallback carry the screen's fullscreen start/stop and the results of
 * the WebView and the screens it starts.
 */
package app.superapp.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.access2.WebAppMethod
import app.ads.AdController
import app.model.CheckboxState
import browser.bridge.BrowserView
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * The mini-app browser screen as its helpers (order and subscription callbacks, fullscreen and
 * recommendation actions, the chrome client, the activity-result handler) see it. The browser
 * fragment implements it.
 */
interface MiniAppBrowserView {

    /** The bridge of the page: replies and events to the mini-app. */
    val adController: AdController

    /**
     * Returns the same object as adController, under the name helpers call.
     */
    fun getBrowser(): AdController = adController

    val sessionState: BrowserView.BrowserPresenter

    /**
     * Returns the same presenter as sessionState.
     */
    fun getPresenter(): BrowserView.BrowserPresenter = sessionState

    val hostContext: Context

    val disposables: CompositeDisposable

    /**
     * Nullable, so helpers must cope with having no activity at call time.
     */
    fun getHostActivity(): Activity?

    fun setNeedsRefresh(needsRefresh: Boolean)

    fun sendPayment(state: CheckboxState, appId: Long, orderId: Int, orderUrl: String)

    fun loadSubscriptions()

    fun setHasPendingSubscription(hasPending: Boolean)

    fun setPendingSubscription(subscription: app.model.SubscriptionInfo)

    fun setPendingMethod(method: WebAppMethod)

    fun setOrderBusy(busy: Boolean)

    fun showConsoleIfNeeded()

    fun loadUrlForApp(force: Boolean)

    /** Start and stop of the browser's fullscreen content. */
    interface LifecycleHook {
        fun onStart()
        fun onStop()
    }

    /** What the page's WebView and started screens report back to the browser. */
    interface BrowserCallback {
        fun onLoadFinished()
        fun onPermissionsDenied(permissions: List<String>)
        fun onError(error: Throwable)
        fun onFriendsResult(intent: Intent)
        fun onIdentityResult(intent: Intent?)
        fun onActivityResult(resultCode: Int, intent: Intent?)
    }
}
