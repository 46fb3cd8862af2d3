/*
 * Settings for MyTrackerAnalytics: tracker id, startup switch, event-name prefix.
 */
package analytics.mytracker

data class MyTrackerAnalyticsConfig(
    val trackerId: String? = null,
    val shouldInitialize: Boolean = true,
    val trackingDisabled: Boolean = false,
    val eventsNamePrefix: String = "SAK_",
)
