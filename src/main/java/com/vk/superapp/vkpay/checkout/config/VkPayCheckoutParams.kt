package com.vk.superapp.vkpay.checkout.config

/**
 * What a VK Pay checkout pays for: the mini-app's order.
 */
class VkPayCheckoutParams(val orderId: String)
