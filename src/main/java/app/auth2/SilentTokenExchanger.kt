/*
 * Lets the host take over a chosen silent account instead of the kit signing it in.
 */
package app.auth2

import jalsavel.AuthInfoItem

/**
 * Set by the host (SdkSession.setSilentTokenExchanger): takes over a chosen silent account when an
 * auth type is set (SilentAuthLauncher).
 */
interface SilentTokenExchanger {

    /**
     * Gets the chosen account, an optional auth context, and the way the auth started. Its answer
     * says how the host handles it.
     */
    fun exchange(user: AuthInfoItem, authContext: AuthContext?, source: AuthMethod): Result

    sealed class Result {
        /** The host exchanges the token later; [delay] is its wait in ms. */
        class Deferred(val reason: String, val delay: Long) : Result()
    }
}
