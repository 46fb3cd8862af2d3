/*
 * Turns TrackedEvent instances into Gson JSON EventData tagged with platform "SAK", linking each
 * event to earlier ones through the shared EventState. generate picks the case, and wrapEvent
 * builds the wrapped event, records it in the state and then serializes it.
 */
package stats

import eventjson.GsonProvider
import eventjson.WrappedEvent
import events.Event
import app.stat2.EventData
import app.stat2.EventGenerator
import app.stat2.EventState
import app.stat2.Platform
import trackedevents.TrackedEvent

class StatEventSerializer : EventGenerator {
    private val gson = GsonProvider.instance.gson()

    /**
     * The timestamp is time times 1000 as a string, e.g. 1700 becomes "1700000"; both referrer
     * fields are read from state before the apply block updates it.
     */
    private fun wrapEvent(time: Long, event: TrackedEvent, state: EventState) = WrappedEvent.wrap(
        id = state.nextId(),
        timestamp = (time * 1000).toString(),
        category = event.category,
        referrer = state.getCurrentId(),
        referrerStart = state.getSavedId(),
        action = event.action
    ).apply {
        // Stores this event's id and timestamp in the shared state after the wrapper is built, so
        // later events can refer to this one.
        state.update(EventState.State(id, timestamp))
    }.let {
        EventData(
            data = gson.toJson(it),
            platform = Platform("SAK")
        )
    }

    /**
     * An event that is not a TrackedEvent, or any Throwable thrown while wrapping, yields
     * EventData with empty data instead of propagating.
     */
    override fun generate(eventTimestamp: Long, event: Event, state: EventState): EventData {
        return try {
            when (event) {
                is TrackedEvent -> wrapEvent(
                    time = eventTimestamp,
                    event = event,
                    state = state
                )
                else -> EventData("", Platform("SAK"))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            EventData("", Platform("SAK"))
        }
    }

    companion object {

    }
}
