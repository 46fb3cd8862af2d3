package app.stat2

import events.Event

/**
 * Generator for event data
 */
interface EventGenerator {
    /**
     * Generate event data
     */
    fun generate(timestamp: Long, event: Event, context: EventState): EventData
}
