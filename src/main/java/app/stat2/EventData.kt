package app.stat2

/**
 * Data class representing event data with platform information
 */
data class EventData(
    val data: String,
    val platform: Platform
)
