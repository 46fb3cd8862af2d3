/*
 * Adapts a checkout result callback to the checkout handler, adding the order id from the checkout
 * params and the bridge method to report under.
 */
package app.bridge.handlers

import com.vk.superapp.vkpay.checkout.VkCheckoutResult
import com.vk.superapp.vkpay.checkout.config.VkPayCheckoutParams
import app.access2.WebAppMethod

class VkPayCheckoutResultHandler(
    private val handler: VkPayCheckoutHandler,
    private val params: VkPayCheckoutParams,
    private val method: WebAppMethod
) : (VkCheckoutResult) -> Unit {

    override fun invoke(result: VkCheckoutResult) {
        handler.handleResult(result, params.orderId, method)
    }
}
