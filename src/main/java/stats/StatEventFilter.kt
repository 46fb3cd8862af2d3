/*
 * Filters stat events so that only a TrackedEvent whose action is an ActionWrapper passes;
 * anything else is logged as a warning and rejected.
 */
package stats

import android.util.Log
import events.Event
import statmodel.ActionWrapper
import app.stat2.EventFilter
import trackedevents.TrackedEvent

class StatEventFilter : EventFilter {
    override fun accepts(event: Event, baseEvent: Boolean) = if (event is TrackedEvent && event.action is ActionWrapper) true else {
        Log.w("Stat", "Trying to send not allowed event $event")
        false
    }

    /**
     * The filter keeps no state, so there is nothing to reset.
     */
    override fun clear() {
    }

    override fun isAllReady() = true

    /**
     * Always reports false here, while isAllReady always reports true.
     */
    override fun isAnyReady() = false
}
