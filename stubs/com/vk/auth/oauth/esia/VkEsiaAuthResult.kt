// Stand-in for the ESIA sign-in SDK's activity result (the SDK is not served by a registry).
package com.vk.auth.oauth.esia

/**
 * What an activity result meant for the ESIA sign-in: a code, a failure, or a result that was
 * not the ESIA sign-in's.
 */
sealed class VkEsiaAuthResult {
    class Success(val authCode: String) : VkEsiaAuthResult()

    object Fail : VkEsiaAuthResult()

    object Invalid : VkEsiaAuthResult()
}
