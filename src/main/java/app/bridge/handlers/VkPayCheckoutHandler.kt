/*
 * Single-method callback, usable as a lambda, that receives a checkout result, its order id and
 * the requesting page method.
 */
package app.bridge.handlers

import app.access2.WebAppMethod
import com.vk.superapp.vkpay.checkout.VkCheckoutResult

/**
 * Reports the outcome of a VK Pay checkout for order [orderId] to the page that asked by [method].
 */
fun interface VkPayCheckoutHandler {
    fun handleResult(result: VkCheckoutResult, orderId: String, method: WebAppMethod)
}
