/*
 * A function object that reports cancellation by calling onCancelled on the listener it receives.
 */
package com.vk.auth.ui.password.askpassword

import app.auth2.AuthListener2

internal object DismissCallback : (AuthListener2) -> Unit {
    override fun invoke(listeners: AuthListener2) {
        listeners.onCancelled()
    }
}
