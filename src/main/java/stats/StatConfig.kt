package stats

/**
 * Whether the kit sends its statistics.
 */
data class StatConfig(val enabled: Boolean)
