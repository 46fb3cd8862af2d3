package com.vk.superapp.vkpay.checkout

/**
 * The outcome of a VK Pay checkout: paid or not.
 */
class VkCheckoutResult(val isSuccessful: Boolean)
