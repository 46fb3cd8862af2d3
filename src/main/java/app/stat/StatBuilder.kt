/*
 * Holds a screen and an action, set through withScreenAndAction, and turns them into a StatEvent
 * that carries the enabled flag. The urgency is passed on to BaseEvent.
 */
package app.stat

import events.BaseEvent
import statevents.StatEvent
import statmodel.ActionWrapper
import stats.AuthSupportType

open class StatBuilder(urgent: Boolean = false) : BaseEvent<StatEvent>(urgent) {

    private var screen: AuthSupportType? = null
    private var action: ActionWrapper? = null

    open fun withScreenAndAction(screen: AuthSupportType, action: ActionWrapper): StatBuilder {
        this.screen = screen
        this.action = action
        return this
    }

    /**
     * Throws IllegalStateException if withScreenAndAction was never called, because checkNotNull
     * rejects a null screen or action.
     */
    override fun buildEvent(): StatEvent? {
        return StatEvent(
            screen = checkNotNull(screen) ?: return null,
            action = checkNotNull(action) ?: return null,
            enabled = isEnabled()
        )
    }
}
