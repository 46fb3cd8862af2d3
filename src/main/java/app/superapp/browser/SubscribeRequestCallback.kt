/*
 * Handles the subscription request sheet. Confirming orders the subscription through the requests
 * API and reports either the boolean outcome or a mapped error as SHOW_REQUEST_BOX events, while
 * cancelling reports a user denial. One flag ties the callbacks together, so a dismissal after a
 * confirm or a cancel sends nothing more.
 */
package app.superapp.browser

import app.access2.WebAppMethod
import events.AdEventData
import app.model.WebApiApplication
import app.users.UserShortInfo
import app.ui.util.withProgress
import org.json.JSONObject
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappHostBridge

class SubscribeRequestCallback(
    private val fragment: MiniAppBrowserView,
    private val subscribeFlow: WebApiApplication,
    private val product: UserShortInfo,
    private val appId: String?,
    private val orderId: String?
) : SuperappHostBridge.ActionListener {

    /**
     * Set by both onAction and onCancel. Once it is true, onDismiss reports nothing, so a cancel
     * followed by a dismiss sends one failure, not two.
     */
    private var userCancelled = false

    override fun onAction() {
        userCancelled = true
        val disposables = fragment.disposables
        val observable = withProgress(
            ServiceLocator.requests().api().orderSubscription(subscribeFlow.id, product.id, appId, orderId),
            fragment.hostContext
        )
        // The resulting subscription is added to the fragment's disposables container.
        disposables.add(observable.subscribe({ onSubscribeSuccess(fragment, it) }, { onSubscribeError(fragment, it) }))
    }

    override fun onDismiss() {
        if (!userCancelled) {
            fragment.adController.sendFailure(WebAppMethod.SHOW_REQUEST_BOX, AdEventData.BridgeErrorCode.USER_DENIED)
        }
    }

    override fun onCancel() {
        userCancelled = true
        fragment.adController.sendFailure(WebAppMethod.SHOW_REQUEST_BOX, AdEventData.BridgeErrorCode.USER_DENIED)
    }

    companion object {

        @JvmStatic
        private fun onSubscribeSuccess(fragment: MiniAppBrowserView, success: Boolean) {
            val jsonObject = JSONObject().put("success", success)
            fragment.adController.sendUpdateEvent(WebAppMethod.SHOW_REQUEST_BOX, jsonObject)
        }

        @JvmStatic
        private fun onSubscribeError(fragment: MiniAppBrowserView, e: Throwable) {
            val adEventData = AdEventData.fromThrowable(e)
            // Errors are mapped from the throwable and sent as the method's failure.
            fragment.adController.sendFailureEventWithParams(WebAppMethod.SHOW_REQUEST_BOX, adEventData)
        }
    }
}
