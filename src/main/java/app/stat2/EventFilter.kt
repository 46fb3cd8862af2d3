package app.stat2

import events.Event

/**
 * Filter for event handling
 */
interface EventFilter {
    /**
     * Check if the event is accepted
     */
    fun accepts(event: Event, check: Boolean): Boolean

    /**
     * Check if all conditions are met
     */
    fun isAllReady(): Boolean

    /**
     * Check if any conditions are met
     */
    fun isAnyReady(): Boolean

    /**
     * Clear the filter state
     */
    fun clear()
}
