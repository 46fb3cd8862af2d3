/*
 * category is computed from the AuthSupportType constant's name on every read, so renaming a
 * constant changes the category that gets reported.
 */
package statevents

import statmodel.ActionWrapper
import stats.AuthSupportType
import trackedevents.TrackedEvent

/**
 * A statistics event: the screen it happened on (its category), its action and whether it is
 * enabled.
 */
data class StatEvent(
    val screen: AuthSupportType,
    override val action: ActionWrapper,
    val enabled: Boolean,
) : TrackedEvent {
    override val category: String
        get() = screen.name
}
