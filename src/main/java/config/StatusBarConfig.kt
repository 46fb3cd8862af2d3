package config

/**
 * Colours and icon style of the system bars: the status bar colour (null: leave it), its style
 * ("light" or "dark") and the navigation bar colour (null: leave it).
 */
data class StatusBarConfig(
    val statusBarColor: Int?,
    val style: String,
    val navigationBarColor: Int?
)
