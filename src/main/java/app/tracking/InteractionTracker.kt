/*
 * Records a user interaction with a tracking element, with an optional event.
 */
package app.tracking

import stats.AuthEvent.AuthEventType

interface InteractionTracker {
    fun trackInteraction(trackingElement: TrackingElementName, eventType: AuthEventType? = null)
}
