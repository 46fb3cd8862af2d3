package app.tracking

import auth.AuthEvent.AuthEventType

/**
 * eventType, when given, is reported only on the first interaction with an element.
 */
interface InteractionTracker {
    fun trackInteraction(trackingElement: TrackingElementName, eventType: AuthEventType? = null)
}
