/*
 * A function object that calls onLoggedOut with the stored block reason on each listener.
 */
package app.auth2

import superapp.bridge.AuthBlockReason

private class SettingsApplier(private val target: AuthBlockReason) :
    Function1<AuthListener2, Unit> {

    override fun invoke(listener: AuthListener2) {
        listener.onLoggedOut(target)
    }
}
