/*
 * Wraps an exit reason as an action that calls onFailure(reason) on a given listener.
 */
package app.phone.verification

import app.auth2.AuthListener

internal class ReasonDispatchAction(private val reason: AuthExitReason) : (AuthListener) -> Unit {
    override fun invoke(listener: AuthListener) {
        listener.onFailure(reason)
    }

}
