/*
 * Exposes the current DeviceInfo domain for auth and browser links. It also builds the network
 * component's server address from ApiConfig's host, keeping any port the host carries.
 */
package app.core

/**
 * The domain that the auth and browser screens link to ("https://{domain}/...").
 */
object AuthActivityArgs {

    @JvmStatic
    val domain: String
        get() = DeviceInfo.domain()

    @JvmStatic
    fun domain(): String = domain

    /** Server of the network component (SakClient's key store): the API host. */
    @JvmStatic
    fun getNetworkComponentServerUrl(): String = "https://${ApiConfig.host}"
}
