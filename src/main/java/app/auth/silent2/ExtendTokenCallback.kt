/*
 * Receives access-token extension data, and every provider inherits this callback.
 */
package app.auth.silent2

internal interface ExtendTokenCallback {
    fun onExtendAccessTokens(
            extendAccessTokenDataItems: List<VkExtendAccessTokenData>
    )
}
