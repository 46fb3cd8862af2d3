/*
 * Opens a story box that the web page requests. After the presenter, block and params checks, it
 * builds StoryBoxData from the JSON. If the view reports the box is already available, it reports
 * success at once; otherwise it resolves a box through the service locator and attaches it to the
 * view. A failed resolve, attach or analytics step ends in UNSUPPORTED_PLATFORM, and malformed
 * JSON is sent back through sendError.
 */
package app.bridge.handlers

import app.access2.BridgeHost
import app.access2.WebAppMethod
import app.apps.attachTo
import app.webapp.StoryBoxData
import app.drabeno.DrabeNoBox
import events.AdEventData.BridgeErrorCode
import org.json.JSONException
import org.json.JSONObject
import superapp.bridge.ServiceLocator
import webbridge.ViewBridge

class StoryBoxHandler(private val bridge: ViewBridge) {

    fun showStoryBox(params: String?) {
        // Without a presenter the call returns without sending any event to the page.
        val presenter = bridge.presenter ?: return
        val method = WebAppMethod.SHOW_STORY_BOX
        if (bridge.isBlocked(method)) {
            return
        }
        if (!bridge.checkParams(method, params)) {
            return
        } else if (params == null) {
            bridge.sendEventFailed(method, BridgeErrorCode.MISSING_PARAMS)
            return
        }
        try {
            val json = JSONObject(params)
            val requestId = json.optString("request_id")
            val box = DrabeNoBox.fromJson(json)
            val data = StoryBoxData(box, presenter.width, presenter.userId, requestId)
            if (presenter.view.isStoryBoxAvailable(data)) {
                bridge.sendEventSuccess(method, BridgeHost.successResponse())
                return
            }
            // allowOpen is true only when resolving, attaching and tracking the analytics event
            // all succeed; a null at any step, a null bridgeAnalytics or an exception from
            // trackBridgeEvent yields false.
            val allowOpen = ServiceLocator.get().resolveStoryBox(json, data)
                ?.attachTo(presenter.view)?.run {
                    runCatching {
                        presenter.bridgeAnalytics?.run {
                            trackBridgeEvent(method.methodName, null)
                            true
                        } ?: false
                    }.getOrDefault(false)
                } ?: false
            if (!allowOpen) {
                bridge.sendEventFailed(WebAppMethod.SHOW_STORY_BOX, BridgeErrorCode.UNSUPPORTED_PLATFORM)
            }
        } catch (e: JSONException) {
            bridge.sendError(WebAppMethod.SHOW_STORY_BOX, e)
        }
    }

}
