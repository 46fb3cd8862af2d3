/*
 * Values are read lazily through the lambdas; a null list means no elements.
 */
package app.tracking

/**
 * A screen whose input elements are reported with the funnel: each element with a reader of its
 * current value.
 */
interface TrackingSource {
    fun trackingElements(): List<Pair<TrackingElementName, () -> String>>?
}
