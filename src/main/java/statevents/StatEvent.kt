package statevents

import eventdata.EventPayload
import statmodel.ActionWrapper
import stats.AuthSupportType

/**
 * A statistics event: the screen it happened on, its action and whether it is enabled.
 */
data class StatEvent(
    val screen: AuthSupportType,
    val action: ActionWrapper,
    val enabled: Boolean,
) : EventPayload
