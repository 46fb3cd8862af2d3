package eventdata

import events.Event

/**
 * What a BaseEvent builds and hands to EventSender.
 */
interface EventPayload : Event
