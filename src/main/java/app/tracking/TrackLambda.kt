/*
 * Holds the arguments of a screen transition and passes them to
 * RegistrationFunnelTracker.trackScreenChange when invoked, so the report can be handed around as
 * a callback and run later.
 */
package app.tracking

import stats.AuthParam
import stats.AuthSupportType

internal class TrackLambda(
        private val screen: AuthSupportType,
        private val previousScreen: AuthSupportType,
        private val items: ArrayList<AuthParam>?,
        private val skippable: Boolean
) : () -> Unit {

    override fun invoke() {
        RegistrationFunnelTracker.trackScreenChange(screen, previousScreen, items, skippable)
    }
}
