/*
 * Routes the order box sheet's outcomes: confirming runs the onConfirmed callback, while declining
 * or dismissing reports SHOW_ORDER_BOX as denied by the user.
 */
package app.superapp.browser

import app.access2.WebAppMethod
import events.AdEventData
import app.subscription.ui.OrderBoxSheet

class OrderBoxCallback(private val fragment: MiniAppBrowserView, private val onConfirmed: () -> Unit) : OrderBoxSheet.Listener {

    override fun onConfirm() {
        onConfirmed()
    }

    override fun onDeclined() {
        fragment.adController.sendFailure(WebAppMethod.SHOW_ORDER_BOX, AdEventData.BridgeErrorCode.USER_DENIED)
    }

    /**
     * A dismissal is reported exactly like a decline.
     */
    override fun onDismiss() {
        onDeclined()
    }
}
