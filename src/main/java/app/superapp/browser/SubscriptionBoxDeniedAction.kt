package app.superapp.browser

import app.access2.WebAppMethod
import app.callbacks.Callback
import events.AdEventData

/**
 * When invoked, reports SHOW_SUBSCRIPTION_BOX as denied by the user and then calls onClose, so the
 * failure is sent before the close callback runs.
 */
class SubscriptionBoxDeniedAction(
    private val owner: MiniAppBrowserView,
    private val onClose: Callback<Unit>
) : Function0<Unit> {

    override fun invoke() {
        owner.adController.sendFailure(WebAppMethod.SHOW_SUBSCRIPTION_BOX, AdEventData.BridgeErrorCode.USER_DENIED)
        onClose.call()
    }
}
