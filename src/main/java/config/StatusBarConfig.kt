package config

/**
 * Colours and icon style of the status and navigation bars; null keeps what the window has.
 */
data class StatusBarConfig(
    val statusBarColor: Int?,
    val style: String?,
    val navigationBarColor: Int?
)
