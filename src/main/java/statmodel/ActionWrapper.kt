/*
 * Every field is optional and defaults to null, so one class holds any kind of action and a caller
 * fills only the fields that apply. The two factories build the single-field cases; for example,
 * fromAuthEvent(e) gives an action with only authEvent set.
 */
package statmodel

import stats.AuthEvent
import stats.AuthParam
import stats.AuthSupportType

/**
 * The action of a stat event: an auth event, an SDK session step, or a move between auth
 * screens (from/to), with the screen's parameters or a server error subcode.
 */
data class ActionWrapper(
    val authEvent: AuthEvent? = null,
    val newFlowAction: NewFlowAction? = null,
    val fromScreen: AuthSupportType? = null,
    val toScreen: AuthSupportType? = null,
    val params: List<AuthParam>? = null,
    val errorSubcode: Int? = null,
) {
    companion object {
        fun fromAuthEvent(event: AuthEvent): ActionWrapper = ActionWrapper(authEvent = event)

        fun fromNewFlowAction(action: NewFlowAction): ActionWrapper = ActionWrapper(newFlowAction = action)
    }
}
