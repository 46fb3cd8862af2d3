/*
 * Adds a category string and an untyped action to EventPayload.
 */
package trackedevents

import eventdata.EventPayload

/**
 * A statistics event of a [category] (the screen) with its [action]; the stat serializer sends
 * these.
 */
interface TrackedEvent : EventPayload {
    val category: String
    val action: Any
}
