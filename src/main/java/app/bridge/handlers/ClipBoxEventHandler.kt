/*
 * Handles the web app's request to show the clip box and relays the clip request events that
 * follow back to the page. openClipBox subscribes once to the shared request registry, validates
 * and parses the JSON parameters, starts the box through the clips service and sets trackingSent
 * when that succeeds. handleEvents then turns each registry event for the current user into an
 * error, a failure or a status event on the bridge. pendingClips and trackingSent are shared by
 * both paths: cancelable events reopen the box and mark a clip pending, and persistent events
 * clear that mark.
 */
package app.bridge.handlers

import app.access2.BridgeHost
import app.access2.WebAppMethod
import app.apps.attachTo
import app.browser.DescribedRequest
import app.browser.ErrorType
import app.browser.Event
import app.browser.SimpleRequest
import app.browser.StatusEvent
import app.browser.TypedDescription
import app.browser.RequestRegistry
import browser.bridge.BrowserView
import clips.ClipRequest
import events.AdEventData
import org.json.JSONException
import org.json.JSONObject
import superapp.bridge.ServiceLocator
import webbridge.ViewBridge

/**
 * Holds no reference to the presenter; each call reads bridge.presenter again, so a missing
 * presenter is checked each time.
 */
class ClipBoxEventHandler(private val bridge: ViewBridge) {

    // Clip request cancel tracking
    private var subscribed = false
    /**
     * Keys are (event.id, event.requestId) pairs that are added by cancelable events and removed
     * by persistent ones.
     */
    private val pendingClips = HashSet<Pair<Long, String>>()
    /**
     * While true, openClipBox returns at once, so a second open is ignored until a cancelable
     * event resets the flag.
     */
    private var trackingSent = false

    /**
     * The subscribed flag keeps repeated opens from stacking registry subscriptions; each
     * subscription is attached to the presenter's view.
     */
    private fun subscribeEvents(presenter: BrowserView.BrowserPresenter) {
        if (!subscribed) {
            val subscription = RequestRegistry.registry.asObservable()
                .ofType(Event::class.java)
                .subscribe { handleEvents(it) }
            subscription.attachTo(presenter.view)
            subscribed = true
        }
    }

    private fun handleEvents(event: Event) {
        val presenter = bridge.presenter
        // Events of other apps are skipped, and so is the deletion of a clip that is still pending
        if (presenter != null && event.id != presenter.userId) return
        if (event is DescribedRequest && (event.description as? TypedDescription)?.type == ErrorType.DELETED) {
            if (pendingClips.contains(Pair(event.id, event.requestId))) return
        }
        // An event that is both cancelable and persistent ends with its pair removed, because the
        // add runs before the remove.
        if (event.isCancelable) {
            trackingSent = false
            pendingClips.add(Pair(event.id, event.requestId))
        }
        if (event.isPersistent)
            pendingClips.remove(Pair(event.id, event.requestId))

        when (event) {
            is DescribedRequest -> {
                if (event.requestId.isNotEmpty()) {
                    // A description that is not a TypedDescription, or whose type is not one of
                    // the three below, throws inside the subscriber instead of sending anything.
                    val description = event.description as? TypedDescription ?: throw NoWhenBranchMatchedException()
                    val code = when (description.type) {
                        ErrorType.CANCELLED, ErrorType.DELETED -> AdEventData.BridgeErrorCode.USER_DENIED
                        ErrorType.ERROR -> AdEventData.BridgeErrorCode.UNKNOWN_ERROR
                        else -> throw NoWhenBranchMatchedException()
                    }
                    bridge.sendError(WebAppMethod.SHOW_CLIP_BOX, code, null, null, event.requestId)
                }
            }
            is SimpleRequest -> {
                if (event.requestId.isNotEmpty())
                    bridge.sendFailure(
                        method = WebAppMethod.SHOW_CLIP_BOX,
                        error = BridgeHost.defaultError(),
                        requestId = event.requestId
                    )
            }
            is StatusEvent -> {
                if (event.requestId.isNotEmpty()) {
                    // If the bridge currently tracks a different request id for this method, the
                    // event's id is accepted first so the event below goes out under it.
                    if (bridge.requestIdOf(WebAppMethod.SHOW_CLIP_BOX) != event.requestId) {
                        bridge.acceptRequest(
                            method = WebAppMethod.SHOW_CLIP_BOX,
                            data = JSONObject().put("request_id", event.requestId).toString()
                        )
                    }
                    bridge.sendEvent(
                        method = WebAppMethod.SHOW_CLIP_BOX,
                        event = event.payload.eventName,
                        data = JSONObject().put("clip_id", event.status).put("clip_owner_id", event.clipOwnerId)
                    )
                }

            }
        }
    }

    fun openClipBox(params: String?) {
        val presenter = bridge.presenter ?: return
        subscribeEvents(presenter)
        // The check runs after subscribing, so a blocked open still leaves the event listener in
        // place.
        if (trackingSent) return
        if (!bridge.acceptRequest(WebAppMethod.SHOW_CLIP_BOX, params))
            return
        if (params == null) {
            bridge.sendError(WebAppMethod.SHOW_CLIP_BOX, AdEventData.BridgeErrorCode.MISSING_PARAMS)
            return
        }
        try {
            val data = JSONObject(params)
            // optString yields an empty string when request_id is absent, and handleEvents skips
            // events with an empty request id.
            val requestId = data.optString("request_id")
            val request = ClipRequest.parse(data)
            val subscription = ServiceLocator.clips().showClipBox(request, presenter.userId, requestId)
            // The box counts as opened only when the analytics call went through
            if (subscription == null || subscription.attachTo(presenter.view) == null ||
                runCatching {
                    presenter.bridgeAnalytics?.let {
                        it.trackBridgeEvent(WebAppMethod.SHOW_CLIP_BOX.methodName, null)
                        Unit
                    }
                }.getOrNull() == null) {
                bridge.sendError(WebAppMethod.SHOW_CLIP_BOX, AdEventData.BridgeErrorCode.UNSUPPORTED_PLATFORM)
                return
            }
            trackingSent = true
        } catch (ex: JSONException) {
            bridge.reportError(WebAppMethod.SHOW_CLIP_BOX, ex)
        }
    }
}
