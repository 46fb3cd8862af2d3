/*
 * Connects a mini-app page in a WebView to the app. Incoming calls pass isBlocked and checkParams,
 * which remember each call's request_id per method. Every reply is built as a {type, data} JSON
 * object and dispatched to the page as a DOM event on the UI thread. The first reply sent for a
 * method removes the remembered id and stamps it into that reply, so each method holds at most one
 * pending id and a newer call of the same method replaces the older one. The inner Controller
 * exposes the same reply paths through AdController for helpers such as ResultHandler. After
 * dispose, no event reaches the page.
 */
package app.superapp.browser

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import app.access2.AdEvent
import app.access2.AdEventType
import app.access2.Visibility
import app.access2.WebAppMethod
import app.ads.AdController
import app.browser.runJavascript
import app.util.MainThread
import app.web.WebTab
import app.webapp.AuthData
import app.webview.AppCacheBinding
import app.webview.AppData
import app.zalnotix.AdLoadCallback
import app.zalnotix.Event
import app.zalnotix.MethodError
import browser.bridge.BrowserView
import com.google.gson.Gson
import error.ClientError
import error.ReasonActionCantUseInBackground
import events.AdEventData
import events.AdEventData.BridgeErrorCode
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import superapp.bridge.ServiceLocator
import webbridge.ViewBridge

/**
 * The page side of a mini-app browser screen: it takes the page's requests (checks, request ids)
 * and sends the replies as the method's "...Result" / "...Failed" events, run on the WebView. The
 * WebView cache keeps it with the WebView and disposes of it with the WebView; [host] is the
 * screen that shows the page now.
 */
class MiniAppBridge(var host: CatalogBanner?) : ViewBridge, ViewBridge.WebViewHolder, Disposable {

    /**
     * Written by dispose and read on whatever thread sends a reply, hence volatile; only dispose
     * sets it, and nothing sets it back.
     */
    @Volatile
    private var disposed = false
    /** Replies may come from any thread. */
    private val requestIds = ConcurrentHashMap<WebAppMethod, String>()
    private val gson = Gson()

    /** The browser's sink for bridge events, as the shortcut, share and result helpers call it. */
    val adController: AdController = Controller()

    /**
     * Null after dispose, so isBlocked then sees no app info.
     */
    override val presenter: BrowserView.BrowserPresenter?
        get() = if (disposed) null else host?.presenter

    override val context: Context?
        get() = host?.context

    override val authData: AuthData?
        get() = ServiceLocator.auth().getAuth()

    override val webView: WebView?
        get() = host?.webView

    override fun getWebViewHolder(): ViewBridge.WebViewHolder = this

    override fun post(action: () -> Unit) = MainThread.runOnUiThread(action)

    /** A page that is not an internal one may call only the public methods (the caller answers it). */
    override fun isBlocked(method: WebAppMethod): Boolean {
        // Internal when the presenter's app info says so. With no presenter or app info, the
        // host's debug launch flag decides, and with no host either the page counts as external.
        val internal = presenter?.appInfo?.isInternalVkUi ?: host?.launchData?.isDebug ?: false
        // External pages are refused every method Visibility.PUBLIC does not allow; internal pages
        // are never blocked here.
        return !internal && !Visibility.PUBLIC.allows(method)
    }

    override fun checkParams(method: WebAppMethod, data: String?): Boolean {
        // Null or blank data is accepted, with no JSON and no request id to store.
        val json = try {
            if (data.isNullOrBlank()) null else JSONObject(data)
        } catch (e: Exception) {
            // Malformed JSON is refused with INVALID_PARAMS; this failure is sent before any id
            // from this payload is stored.
            sendEventFailed(method, BridgeErrorCode.INVALID_PARAMS)
            return false
        }
        // optString yields an empty string for a missing key, so a payload without request_id
        // stores nothing and leaves any id already held for the method in place. A new id replaces
        // the old one; for example, {"request_id":"r7"} stores r7 for the method.
        json?.optString("request_id")?.takeIf { it.isNotEmpty() }?.let { requestIds[method] = it }
        return true
    }

    override fun checkPermission(method: WebAppMethod, data: String?): Boolean = acceptRequest(method, data)

    /**
     * The blocked check runs first, so a blocked call's payload is never parsed and its id never
     * stored.
     */
    override fun acceptRequest(method: WebAppMethod, data: String?): Boolean =
        !isBlocked(method) && checkParams(method, data)

    /**
     * callback must be an AdEvent or the cast throws; its method decides the visibility check.
     */
    override fun acceptEventRequest(data: String?, callback: Any): Boolean =
        acceptRequest((callback as AdEvent).method(), data)

    /**
     * Peeks at the stored id without removing it; only a reply removes it.
     */
    override fun requestIdOf(method: WebAppMethod): String? = requestIds[method]

    /**
     * Reads request_id straight from a payload without storing it. {"request_id":"r1"} gives r1,
     * while a missing or empty id, a null payload or malformed JSON gives null.
     */
    override fun getCallbackId(payload: String?): String? =
        try {
            payload?.let { JSONObject(it).optString("request_id").ifEmpty { null } }
        } catch (e: Exception) {
            null
        }

    override fun getStorageOwner(payload: String?): String? = getCallbackId(payload)

    /** A dialog may be shown only while the screen is in front; else the page learns it is in the background. */
    override fun checkForBackgroundWork(event: AdEvent, overwrite: Boolean): Boolean {
        // A null host counts as not resumed, so the call is refused.
        if (host?.isResumed == true) return true
        // The background ClientError is converted by the event into its own error type; the
        // overwrite flag plays no part.
        sendError(event.method(), event.toError(backgroundError()) as MethodError)
        return false
    }

    override fun checkForBackgroundWork(method: WebAppMethod, overwrite: Boolean): Boolean {
        if (host?.isResumed == true) return true
        // Same refusal for a plain method: Gson serialises the ClientError, which is sent as the
        // method's failure with the stored id, and sendFailure then removes that id.
        sendFailure(method, JSONObject(gson.toJson(backgroundError())), requestIds[method] ?: "")
        return false
    }

    private fun backgroundError() =
        ClientError(errorData = ClientError.ErrorData.ReasonActionCantUseInBackgroundValue(ReasonActionCantUseInBackground()))

    /**
     * value, when non-null, becomes the reply's request_id in place of the stored one.
     */
    override fun sendEventSuccess(method: WebAppMethod, promise: JSONObject, value: String?) =
        sendEvent(method, promise, value)

    /**
     * Only the code's JSON and the stored id reach the page; result, logData and jsFormat are not
     * part of the event.
     */
    override fun sendEventFailed(
        method: WebAppMethod,
        errorCode: BridgeErrorCode,
        result: String?,
        logData: Pair<String, Any>?,
        jsFormat: String?
    ) = sendFailure(method, errorCode.toJson(), requestIds[method] ?: "")

    override fun sendError(method: WebAppMethod, error: Throwable) =
        sendFailure(method, AdEventData.exceptionJson(error), requestIds[method] ?: "")

    /**
     * An explicit requestId wins over the stored one; with neither, the failure carries no id.
     */
    override fun sendError(
        method: WebAppMethod,
        code: BridgeErrorCode,
        result: String?,
        logData: Pair<String, Any>?,
        requestId: String?
    ) = sendFailure(method, code.toJson(), requestId ?: requestIds[method] ?: "")

    override fun reportError(method: WebAppMethod, error: Throwable) = sendError(method, error)

    override fun onMethodError(method: WebAppMethod, error: Throwable) = sendError(method, error)

    /**
     * A method nothing handles is still answered, with UNSUPPORTED_PLATFORM.
     */
    override fun onMethodNotHandled(method: WebAppMethod) = sendEventFailed(method, BridgeErrorCode.UNSUPPORTED_PLATFORM)

    /** A result whose body is an error (it names its error_type) is the method's refusal: its "...Failed" event. */
    override fun sendResult(method: WebAppMethod, data: JSONObject) =
        if (data.has("error_type")) sendFailure(method, data, requestIds[method] ?: "") else sendEvent(method, data, null)

    override fun sendEvent(method: WebAppMethod, data: JSONObject, callbackId: String?) {
        // The stored id is always removed, even when callbackId replaces it, so it cannot be
        // stamped on a later reply. For example, stored r1 with callbackId c9 gives request_id c9
        // and r1 is dropped; with neither, data goes out without an id.
        val requestId = requestIds.remove(method)
        (callbackId ?: requestId)?.let { data.put("request_id", it) }
        deliver(method.getSuccessEvent(), data)
    }

    override fun sendEvent(method: WebAppMethod, event: String, data: JSONObject) {
        // The caller picks the event name; the stored id, if any, is removed and attached to data.
        requestIds.remove(method)?.let { data.put("request_id", it) }
        deliver(event, data)
    }

    /**
     * Events not tied to a method carry no request id and leave stored ids alone.
     */
    override fun sendEvent(event: AdEventType, data: JSONObject) = deliver(event.eventName, data)

    override fun sendEventResult(method: WebAppMethod, data: JSONObject, owner: String?) = sendEvent(method, data, owner)

    override fun sendFailure(method: WebAppMethod, error: JSONObject, requestId: String) {
        // The id is removed before requestId is checked, so even a failure sent with an empty id
        // clears the method's pending one.
        requestIds.remove(method)
        // An empty requestId means none, and the error goes out without request_id.
        if (requestId.isNotEmpty()) error.put("request_id", requestId)
        deliver(method.getFailureEvent(), error)
    }

    override fun sendResponse(method: WebAppMethod, response: Event) {
        // The id goes in through withRequestId, not into a data object; with no stored id the
        // response is sent unchanged.
        val event = requestIds.remove(method)?.let { response.withRequestId(it) } ?: response
        // The serialised event is delivered as is, so its own fields form the DOM event's detail.
        deliver(JSONObject(gson.toJson(event)))
    }

    override fun sendError(method: WebAppMethod, error: MethodError) {
        val event = JSONObject(gson.toJson(error))
        // The id goes into the serialised error's data object; if there is none, the id is still
        // removed but not sent.
        requestIds.remove(method)?.let { event.optJSONObject("data")?.put("request_id", it) }
        deliver(event)
    }

    /**
     * Wraps a payload: type X with data {...} becomes {"type":"X","data":{...}}.
     */
    private fun deliver(type: String, data: JSONObject) = deliver(JSONObject().put("type", type).put("data", data))

    /** Hands [event] ({type, data}) to the page's listeners of [EVENT_NAME]. */
    private fun deliver(event: JSONObject) {
        // Checked on the calling thread; after dispose nothing is queued.
        if (disposed) return
        // webView is read when the posted block runs, so a host cleared in between means no script
        // runs. The JSONObject's text is a valid JavaScript literal, giving for example
        // window.dispatchEvent(new CustomEvent('AndroidBridgeEvent', {detail:
        // {"type":"X","data":{}}})).
        post { webView?.runJavascript(EVENT_SCRIPT.format(EVENT_NAME, event)) }
    }

    override fun dispose() {
        disposed = true
        // With host cleared, presenter, context and webView read null from here on.
        host = null
    }

    override fun isDisposed(): Boolean = disposed

    /** The browser as the helpers that send events see it; the kit shows no ads of its own. */
    private inner class Controller : AdController {
        /**
         * Built once on first access and kept; host and its cacheEntry must both be non-null at
         * that moment, or the !! throws.
         */
        override val state: WebTab by lazy {
            AppCacheBinding(host!!.cacheEntry!!, AppData.AppDestination)
        }
        override var unitId: String = ""

        override fun createView(container: FrameLayout?, saved: Bundle?, listener: MiniAppBrowserView.LifecycleHook): View? = null
        override fun restoreState(bundle: Bundle) = Unit
        override fun getSlotId(event: WebAppMethod): String? = null
        override fun destroy() = Unit
        /**
         * A failure with no throwable is reported as UNKNOWN_ERROR.
         */
        override fun sendFailureEvent(event: WebAppMethod, error: Throwable?) =
            if (error == null) sendEventFailed(event, BridgeErrorCode.UNKNOWN_ERROR) else sendError(event, error)
        override fun sendClickEvent(event: WebAppMethod) = Unit
        override fun getEventName(ad: Event): String? = null
        override fun isReady(): Boolean = false
        override fun pause() = Unit
        override fun resume() = Unit
        override fun onForeground(code: Boolean, intent: Intent?) = Unit
        override fun isRequestCodeHandled(code: Int): Boolean = false
        override fun onActivityResult(code: Int, ok: Boolean, data: Intent?) = Unit
        /**
         * Update and success events both go out as the method's success event, carrying the stored
         * id.
         */
        override fun sendUpdateEvent(storage: WebAppMethod, data: JSONObject) = sendEvent(storage, data, null)
        override fun sendSuccessEvent(store: WebAppMethod, data: JSONObject) = sendEvent(store, data, null)
        override fun sendCustomEvent(event: WebAppMethod, type: String, data: JSONObject) = sendEvent(event, type, data)
        override fun sendFailureEventWithParams(event: WebAppMethod, code: BridgeErrorCode, extras: Pair<String, Any>?) =
            sendFailureEventWithParams(event, code.toJson(), extras)
        /**
         * If the error JSON has an error_data object, extras go into it, with JSONObject.wrap
         * making the value JSON-ready; otherwise the extras are lost. For example, ResultHandler's
         * cancel("Not found") then yields error_data.error_description = "Not found" in the
         * OPEN_CONTACTS failure.
         */
        override fun sendFailureEventWithParams(event: WebAppMethod, error: JSONObject, extras: Pair<String, Any>?) {
            extras?.let { (key, value) -> error.optJSONObject("error_data")?.put(key, JSONObject.wrap(value)) }
            sendFailure(event, error, requestIds[event] ?: "")
        }
        override fun trackRequest(url: String?, withBody: Boolean, params: Map<String, String>) = Unit
        override fun showAd(event: WebAppMethod, error: AdLoadCallback) = sendError(event, error)
        /**
         * The loaded response reaches the page through sendResponse, with the stored id.
         */
        override fun loadAd(event: WebAppMethod, response: Event) = sendResponse(event, response)
        /**
         * An empty success payload, to which only the stored id is added.
         */
        override fun sendEvent(event: WebAppMethod) = sendEvent(event, JSONObject(), null)
        override fun onVisibilityChanged(isVisible: Boolean): Boolean = false
        /**
         * Qualified with this@MiniAppBridge because the inner overrides share the name;
         * unqualified, they would call themselves.
         */
        override fun checkForBackgroundWork(event: AdEvent, enabled: Boolean) = this@MiniAppBridge.checkForBackgroundWork(event, enabled)
        override fun checkForBackgroundWork(event: WebAppMethod, enabled: Boolean) = this@MiniAppBridge.checkForBackgroundWork(event, enabled)
        override fun trackEvent(event: AdEventType, data: JSONObject) = sendEvent(event, data)
        /**
         * Qualified for the same reason, so the call goes to the bridge and not back to this
         * override.
         */
        override fun sendEvent(event: AdEventType, data: JSONObject) = this@MiniAppBridge.sendEvent(event, data)
    }

    companion object {
        /** The name the page reaches the bridge's methods under (window.AndroidBridge). */
        const val INTERFACE_NAME = "AndroidBridge"

        /** The DOM event that carries each reply ({type, data}) to the page. */
        const val EVENT_NAME = "AndroidBridgeEvent"

        private const val EVENT_SCRIPT = "window.dispatchEvent(new CustomEvent('%s', {detail: %s}));"
    }
}
