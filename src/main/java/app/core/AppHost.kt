/*
 * Gives the mini-app host, which is the current DeviceInfo domain at the time of the call.
 */
package app.core

/**
 * The host of the mini-app pages ("https://{host}/app{id}").
 */
object AppHost {

    @JvmStatic
    fun getHost(): String = DeviceInfo.domain()
}
