/*
 * Keeps one Handler, and send forwards each event to it with a time filled in from
 * SystemClockSource when none is given.
 */
package events

import app.clock.ClockSource
import app.clock.SystemClockSource
import eventdata.EventPayload

/**
 * Where the kit's statistics events go: the handler that StatsInitializer installs (nothing is
 * sent before that, or when statistics are off). An event without its own time gets the clock's.
 */
object EventSender {

    val clockSource: ClockSource = SystemClockSource()

    fun interface Handler {
        fun handle(event: EventPayload, isUrgent: Boolean, timestamp: Long)
    }

    /**
     * Volatile so that a handler set on one thread is seen by senders on others. send reads it
     * once with ?., so a swap during the call cannot leave it null midway.
     */
    @Volatile
    private var handler: Handler? = null

    fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    fun send(event: EventPayload, isUrgent: Boolean, isEnabled: Boolean, timestamp: Long?) {
        handler?.handle(event, isUrgent, timestamp ?: clockSource.getTime())
    }
}
