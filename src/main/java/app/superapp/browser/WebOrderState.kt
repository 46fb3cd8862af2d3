/*
 * Wraps order settings as SubscriptionInfo. The order id and whether the load state equals LOADED
 * are both read once at construction, so later changes to the settings are not reflected.
 */
package app.superapp.browser

import app.model.AppSettings
import app.model.LoadState

class WebOrderState(
        private val webOrderInfo: AppSettings
) : SubscriptionInfo {

    private val orderId = webOrderInfo.getOrderId()
    private val loaded = webOrderInfo.getLoadState() == LoadState.LOADED

    fun getWebOrderInfo(): AppSettings {
        return webOrderInfo
    }

    override fun isLoaded(): Boolean {
        return loaded
    }

    override fun getOrderId(): Int {
        return orderId
    }

}
