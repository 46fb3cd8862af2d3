/*
 * A subscription dialog callback. Each checkbox change is mapped to a CheckboxState and sent as a
 * payment request with the app id, the order id and the order URL. Dismissing the dialog fails
 * SHOW_ORDER_BOX with USER_DENIED.
 */
package app.superapp.browser

import app.access2.WebAppMethod
import app.model.AppSettings
import app.model.CheckboxState
import app.model.WebApiApplication
import app.subscription.ui.SubscriptionDialog
import events.AdEventData.BridgeErrorCode

class OrderCheckCallback internal constructor(
        private val owner: MiniAppBrowserView,
        private val params: WebApiApplication,
        private val orderInfo: AppSettings
) : SubscriptionDialog.Callback {

    override fun onCheckedChanged(checked: Boolean?) {
        // A null value means the checkbox is disabled, not unchecked.
        val state = when (checked) {
            null  -> CheckboxState.DISABLED
            false -> CheckboxState.UNCHECKED
            true  -> CheckboxState.CHECKED
        }
        // A missing order URL is passed as an empty string.
        owner.sendPayment(state, params.id, orderInfo.getOrderId(), orderInfo.getOrderUrl() ?: "")
    }

    override fun onDismiss() {
        owner.getBrowser().sendFailureEventWithParams(
                WebAppMethod.SHOW_ORDER_BOX,
                BridgeErrorCode.USER_DENIED

        )
    }

}
