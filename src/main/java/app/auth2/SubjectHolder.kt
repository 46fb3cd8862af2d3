/*
 * Holds one shared relay for auth flow events.
 */
package app.auth2

import app.valvato.ValueRelay
import stats.AuthEvent as AuthFlowEvent

object SubjectHolder {
    val subject: ValueRelay<AuthFlowEvent> = ValueRelay()
}
