/*
 * A static front over ServiceLocator that reads the registry on each call. authBridge,
 * nativePayment and Api.setExchangeToken throw IllegalStateException while their bridge or the API
 * is unregistered.
 */
package superapp.bridge

/**
 * The kit's registered bridges as the mini-app bridge handlers reach them: the server facades (the
 * exchange token of a running exchange sign-in), the auth bridge and the native payment bridge.
 */
object AllowedPackages {

    @JvmStatic
    fun api(): Api = Api

    @JvmStatic
    fun authBridge(): VkConnectAuthBridge = ServiceLocator.auth()

    @JvmStatic
    fun nativePayment(): GooglePayTransactions = ServiceLocator.googlePayTransactions()

    object Api {
        /** The token the requests of a mini-app's exchange sign-in carry; null clears it. */
        fun setExchangeToken(token: String?) = ServiceLocator.getComponents().setToken(token)
    }
}
