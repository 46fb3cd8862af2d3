/*
 * Handles two bridge requests from the web page: an order box and subscription actions. Both pass
 * the same gate: return silently if the method is blocked or its params fail the bridge check,
 * then parse the JSON and require the presenter's app info before acting. Order requests of type
 * "item" open a permission dialog carrying an OrderInfo. Subscription requests go to one of three
 * view calls chosen by the "action" string. Rejected or unparseable requests are reported back
 * through sendEventFailed instead of being thrown.
 */
package app.bridge.handlers

import app.access2.WebAppMethod
import events.AdEventData.BridgeErrorCode
import org.json.JSONException
import org.json.JSONObject
import webbridge.ViewBridge

class OrderAndSubscriptionHandler(private val bridge: ViewBridge) {

    fun showOrderBox(params: String?) {
        val method = WebAppMethod.SHOW_ORDER_BOX
        if (bridge.isBlocked(method)) {
            return
        }
        if (!bridge.checkParams(method, params)) {
            return
        }
        try {
            // A null params string becomes an exception here, so the catch below reports it as
            // INVALID_PARAMS.
            val data = JSONObject(params ?: throw NullPointerException())
            val type = data.getString("type")
            val item = data.optString("item")
            val app = bridge.presenter?.appInfo
            if (app == null) {
                bridge.sendEventFailed(method, BridgeErrorCode.UNKNOWN_ERROR)
                return
            }
            // Only the "item" type is accepted; any other type, for example "bundle", ends in
            // INVALID_PARAMS.
            if (type == "item") {
                bridge.presenter?.view?.showPermissionDialog(app, OrderInfo(type, item))
            } else {
                bridge.sendEventFailed(method, BridgeErrorCode.INVALID_PARAMS)
            }
        } catch (e: Throwable) {
            bridge.sendEventFailed(WebAppMethod.SHOW_ORDER_BOX, BridgeErrorCode.INVALID_PARAMS)
        }
    }


    fun handleSubscriptionAction(params: String?) {
        val method = WebAppMethod.SHOW_SUBSCRIPTION_BOX
        if (bridge.isBlocked(method)) {
            return
        }
        if (!bridge.checkParams(method, params)) {
            return
        }
        try {
            val data = JSONObject(params ?: throw NullPointerException())
            val action = data.getString("action")
            val item = data.optString("item")
            val subsId: Int? = data.optInt("subscription_id")
            val app = bridge.presenter?.appInfo
            if (app == null) {
                bridge.sendEventFailed(method, BridgeErrorCode.UNKNOWN_ERROR)
                return
            }
            // Each matching branch returns after its view call, while an unknown action such as
            // "pause" falls through to the INVALID_PARAMS report below.
            when (action) {
                "create" -> if (item != null) {
                    bridge.presenter?.view?.openAppLink(app, item)
                    return
                }
                "resume" -> if (subsId != null) {
                    bridge.presenter?.view?.openApp(app, subsId)
                    return
                }
                "cancel" -> if (subsId != null) {
                    bridge.presenter?.view?.setAppPosition(app, subsId)
                    return
                }
            }
            bridge.sendEventFailed(method, BridgeErrorCode.INVALID_PARAMS)
        } catch (e: JSONException) {
            bridge.sendEventFailed(WebAppMethod.SHOW_SUBSCRIPTION_BOX, BridgeErrorCode.INVALID_PARAMS)
        }
    }

    /**
     * orderId is mutable and defaults to 0, and showOrderBox leaves it at that default.
     */
    data class OrderInfo(val type: String, val item: String, var orderId: Int = 0)

}
