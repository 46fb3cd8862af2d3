/*
 * Runs the wrapped block only if RegistrationFunnelTracker.isEnabled() returns true at call time.
 */
package app.tracking

private class ConditionalInvokeLambda internal constructor(private val block: () -> Unit) : () -> Unit {

    override fun invoke() {
        if (RegistrationFunnelTracker.isEnabled())
            block()
    }

}
