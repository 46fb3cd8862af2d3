/*
 * Asks each wrapped generator in turn and returns the first result whose data string is not empty,
 * otherwise an empty result tagged NO_PLATFORM.
 */
package app.stat2

import events.Event

class CompositeGenerator(
    private vararg val generators: EventGenerator
) : EventGenerator {
    
    override fun generate(
        timestamp: Long,
        event: Event,
        state: EventState
    ): EventData {
        generators.forEach { generator ->
            val result = generator.generate(timestamp, event, state)
            if (result.data.isNotEmpty()) {
                return result
            }
        }
        
        // Also reached when the generator list is empty.
        return EventData("", Platform("NO_PLATFORM"))
    }
}
