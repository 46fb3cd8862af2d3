/*
 * Base for events whose subclasses check their own validity and build a payload. createAndSend
 * validates, builds the payload and passes it to EventSender with the urgency, enabled flag and
 * timestamp fixed at construction.
 */
package events

import eventdata.EventPayload
import logging.AppLogger

abstract class BaseEvent<T : EventPayload>(
    private var isUrgent: Boolean = false,
    private var isEnabled: Boolean = false,
    private var timestamp: Long? = null
) {

    protected open fun checkValid(): Boolean {
        return true
    }

    private fun validate(): Boolean {
        if (!checkValid()) {
            AppLogger.error("Event validation error for ${this::class.simpleName}.")
            return false
        }
        return true
    }

    protected abstract fun buildEvent(): T?

    fun createAndSend(): T? {
        if (!validate()) {
            return null
        }
        // A null payload stops the send, and the method returns null.
        val event: T = buildEvent() ?: return null
        // sendEvent validates again, so checkValid runs twice during one createAndSend.
        sendEvent(event)
        return event
    }

    protected fun isEnabled(): Boolean {
        return isEnabled
    }

    /**
     * Returns this so the call can be chained before createAndSend.
     */
    fun setEnabled(isEnabled: Boolean): BaseEvent<T> {
        this.isEnabled = isEnabled
        return this
    }

    /**
     * Only logs when the value is null and returns it unchanged, so callers still have to handle
     * null.
     */
    protected fun <T> checkNotNull(field: T?): T? {
        if (field == null) {
            AppLogger.error("Incorrect event with null value in event ${this::class.simpleName}.")
        }
        return field
    }

    protected fun sendEvent(event: T) {
        if (!validate()) {
            return
        }
        EventSender.send(event, isUrgent, isEnabled, timestamp)
    }
}
