package app.stat2

/**
 * Platform value wrapper
 */
data class Platform(
    val value: String
)
