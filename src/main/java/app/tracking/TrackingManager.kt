/*
 * Keeps, per tracking element, the clock times of its first and latest interaction, read from
 * EventSender's clock source. trackInteraction updates the times, and only the first interaction
 * with an element forwards an event to RegistrationFunnelTracker. The getters turn the times into
 * strings for tracking parameters, and clear forgets every element.
 */
package app.tracking

import app.clock.ClockSource
import stats.AuthEvent.AuthEventType
import events.EventSender
import java.io.Serializable

object TrackingManager : InteractionTracker {

    private val timeProvider: ClockSource = EventSender.clockSource

    /**
     * One entry per element; entries are replaced by copies, never changed in place.
     */
    private var interactionTimes = HashMap<TrackingElementName, InteractionTime>()

    private fun getInteractionTime(trackingElement: TrackingElementName): InteractionTime {
        // An element never seen gives zeros, so both time strings read "0".
        return interactionTimes[trackingElement] ?: InteractionTime()
    }

    override fun trackInteraction(trackingElement: TrackingElementName, eventType: AuthEventType?) {
        val previousInteraction = interactionTimes[trackingElement]
        val isInteractionFirst = previousInteraction == null
        val currentTime = timeProvider.getTime()

        val interactionTime = if (isInteractionFirst) {
            InteractionTime(firstTime = currentTime, lastTime = currentTime)
        } else {
            // Keeps the first time and moves only the last time forward.
            previousInteraction!!.copy(lastTime = currentTime)
        }

        interactionTimes[trackingElement] = interactionTime

        // Repeated interactions with an element update its times but send no event until clear
        // resets it.
        if (isInteractionFirst && eventType != null) {
            RegistrationFunnelTracker.trackEvent(eventType)
        }
    }

    fun getFirstTimeString(element: TrackingElementName): String {
        return getInteractionTime(element).firstTime.toString()
    }

    fun getLastTimeString(element: TrackingElementName): String {
        return getInteractionTime(element).lastTime.toString()
    }

    fun clear() {
        interactionTimes.clear()
    }

    data class InteractionTime(val firstTime: Long = 0L, val lastTime: Long = 0L) : Serializable
}
