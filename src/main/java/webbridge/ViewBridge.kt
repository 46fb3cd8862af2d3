/*
 * Declares what a mini-app page's method handlers need from the browser that hosts them: the
 * screen, the context and auth data, checks of an incoming call, and the replies. A call can be
 * checked and accepted first, which keeps its request id. The answer then goes out as a Result or
 * Failed event of the same WebAppMethod. A failure can be given as a Throwable, a BridgeErrorCode
 * or a typed MethodError.
 */
package webbridge

import android.content.Context
import android.webkit.WebView
import app.access2.BackgroundWorkCallback
import app.access2.AdEventType
import app.access2.WebAppMethod
import app.webapp.AuthData
import app.zalnotix.Event
import app.zalnotix.MethodError
import browser.bridge.BrowserView
import events.AdEventData.BridgeErrorCode
import org.json.JSONObject

/**
 * The JavaScript bridge of a mini-app page, as its method handlers see it: checks of the page's
 * requests, and the replies ("<Method>Result" / "<Method>Failed" events, with the callback or
 * request id the page gave). The mini-app browser implements it.
 */
interface ViewBridge : BackgroundWorkCallback {

    /** The presenter of the browser screen; null once the screen is gone. */
    val presenter: BrowserView.BrowserPresenter?

    fun getBrowserPresenter(): BrowserView.BrowserPresenter? = presenter

    /**
     * Nullable like presenter, so handlers must cope with its absence.
     */
    val context: Context?

    /** The signed-in user's auth data for the page. */
    val authData: AuthData?

    fun getWebViewHolder(): WebViewHolder?

    /** Runs [action] on the page's (main) thread. */
    fun post(action: () -> Unit)

    /** False (after a Failed event) when [data] is not valid for [method]. */
    fun checkParams(method: WebAppMethod, data: String?): Boolean

    fun checkPermission(method: WebAppMethod, data: String?): Boolean

    /** True when the page may not call [method] now. */
    fun isBlocked(method: WebAppMethod): Boolean

    /** Takes the page's request of [method]: checks it and keeps its request id. */
    fun acceptRequest(method: WebAppMethod, data: String?): Boolean

    /**
     * Unlike acceptRequest, it takes no WebAppMethod, only the raw data and an untyped callback
     * object.
     */
    fun acceptEventRequest(data: String?, callback: Any): Boolean

    /** The request id of the page's pending call of [method]. */
    fun requestIdOf(method: WebAppMethod): String?

    /** The callback id the page sent in [payload]. */
    fun getCallbackId(payload: String?): String?

    /** The owner of the storage the page names in [payload]. */
    fun getStorageOwner(payload: String?): String?

    override fun sendEventFailed(
        method: WebAppMethod,
        errorCode: BridgeErrorCode,
        result: String?,
        logData: Pair<String, Any>?,
        jsFormat: String?
    )

    fun sendError(method: WebAppMethod, error: Throwable)

    /**
     * Only the method and code are required; result, logData and requestId default to null, so
     * callers can pass just those two.
     */
    fun sendError(
        method: WebAppMethod,
        code: BridgeErrorCode,
        result: String? = null,
        logData: Pair<String, Any>? = null,
        requestId: String? = null
    )

    /** Reports [error] of [method] to the page as the error it maps to. */
    fun reportError(method: WebAppMethod, error: Throwable)

    fun onMethodError(method: WebAppMethod, error: Throwable)

    fun onMethodNotHandled(method: WebAppMethod)

    fun sendResult(method: WebAppMethod, data: JSONObject)

    /**
     * callbackId defaults to null; pass the id from getCallbackId so the event answers the page's
     * own call.
     */
    fun sendEvent(method: WebAppMethod, data: JSONObject, callbackId: String? = null)

    fun sendEvent(method: WebAppMethod, event: String, data: JSONObject)

    /** Pushes [event] (a sensor reading, say) to the page. */
    fun sendEvent(event: AdEventType, data: JSONObject)

    fun sendEventResult(method: WebAppMethod, data: JSONObject, owner: String?)

    /**
     * Unlike sendError, this one requires a non-null request id.
     */
    fun sendFailure(method: WebAppMethod, error: JSONObject, requestId: String)

    /** Sends a typed Result event (app.zalnotix) of [method], tagged with the page's request id. */
    fun sendResponse(method: WebAppMethod, response: Event)

    /** Sends a typed Failed event (app.zalnotix) of [method]. */
    fun sendError(method: WebAppMethod, error: MethodError)

    /**
     * Gives access to the page's WebView through a holder whose webView may be null.
     */
    interface WebViewHolder {
        val webView: WebView?
    }
}
