package app.ads

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import app.zalnotix.AdLoadCallback
import app.zalnotix.Event
import app.superapp.browser.MiniAppBrowserView
import events.AdEventData
import app.access2.AdEvent
import app.access2.AdEventType
import app.access2.WebAppMethod
import org.json.JSONObject
import app.web.WebTab

interface AdController {
    val state: WebTab
    var unitId: String

    fun createView(container: FrameLayout?, saved: Bundle?, listener: MiniAppBrowserView.LifecycleHook): View?
    fun restoreState(bundle: Bundle)
    fun getSlotId(event: WebAppMethod): String?
    fun destroy()
    /**
     * Takes an optional Throwable; sendFailureEventWithParams takes a bridge error code with one
     * optional key-value extra.
     */
    fun sendFailureEvent(event: WebAppMethod, error: Throwable? = null)
    fun sendClickEvent(event: WebAppMethod)
    fun getEventName(ad: Event): String?
    fun isReady(): Boolean
    fun pause()
    fun resume()
    fun onForeground(code: Boolean, intent: Intent?)
    /**
     * Lets the caller ask whether a request code belongs to this controller before passing its
     * result to onActivityResult.
     */
    fun isRequestCodeHandled(code: Int): Boolean
    fun onActivityResult(code: Int, ok: Boolean, data: Intent?)
    fun sendUpdateEvent(storage: WebAppMethod, data: JSONObject)
    fun sendSuccessEvent(store: WebAppMethod, data: JSONObject)
    fun sendCustomEvent(event: WebAppMethod, type: String, data: JSONObject)
    fun sendFailureEventWithParams(event: WebAppMethod, code: AdEventData.BridgeErrorCode, extras: Pair<String, Any>? = null)
    /** Sends the Failed event of [event] with the error JSON [error] and one optional key-value extra. */
    fun sendFailureEventWithParams(event: WebAppMethod, error: JSONObject, extras: Pair<String, Any>? = null)
    fun sendFailureEvent(event: WebAppMethod, code: AdEventData.BridgeErrorCode) = sendFailureEventWithParams(event, code)
    fun trackRequest(url: String?, withBody: Boolean, params: Map<String, String>)
    /** Sends the typed Failed event [error] (app.zalnotix) of [event] to the page. */
    fun showAd(event: WebAppMethod, error: AdLoadCallback)
    /** Sends the typed Result event [response] (app.zalnotix) of [event] to the page. */
    fun loadAd(event: WebAppMethod, response: Event)
    /** The success of [event], as the shortcut callbacks name it. */
    fun requestMethod(event: WebAppMethod, data: JSONObject) = sendSuccessEvent(event, data)
    /** The failure of [event], as the shortcut callbacks name it. */
    fun dismissMethod(event: WebAppMethod) = sendFailureEvent(event)
    fun sendFailure(event: WebAppMethod, code: AdEventData.BridgeErrorCode) = sendFailureEventWithParams(event, code)
    /** Sends the bare event of [event], without a payload. */
    fun sendEvent(event: WebAppMethod)
    /**
     * Returns a Boolean, so the caller can tell whether the visibility change was acted on.
     */
    fun onVisibilityChanged(isVisible: Boolean): Boolean
    /**
     * Overloaded for AdEvent and WebAppMethod; enabled defaults to true.
     */
    fun checkForBackgroundWork(event: AdEvent, enabled: Boolean = true): Boolean
    fun checkForBackgroundWork(event: WebAppMethod, enabled: Boolean = true): Boolean
    fun trackEvent(event: AdEventType, data: JSONObject)
    fun sendEvent(event: AdEventType, data: JSONObject)
}
