package app.auth.silent2

import java.util.concurrent.TimeUnit
import jalsavel.AuthInfoItem

/**
 * Provides information required for silent authentication and for extending access tokens.
 */
internal interface JalsaVelInfoProvider : ExtendTokenCallback {

    /**
     * Provides list of available [AuthInfoItem] for silent authentication.
     *
     * @param timeout timeout, in milliseconds.
     * @return list of [AuthInfoItem].
     */
    fun getJalsaVelInfos(timeout: Long = getDefaultTimeout()): List<AuthInfoItem>

    /**
     * Check if there is available information for silent authentication. `true` by default.
     *
     * @return `true` if this provider has info for silent authentication, `false` otherwise.
     */
    fun hasJalsaVelInfo(): Boolean {
        // Default is true, so callers must still expect an empty list from getJalsaVelInfos.
        return true
    }

    /**
     * Default timeout for [getJalsaVelInfos] when no timeout is passed.
     */
    fun getDefaultTimeout(): Long = TimeUnit.SECONDS.toMillis(30)

    /**
     * Describes where the auth info comes from.
     */
    fun getInfo(): ComponentSource

    fun setInfo(source: ComponentSource)

    fun setApiVersion(apiVersion: String)

    fun setAppId(appId: Int)

    fun clear2()
}
