/*
 * Records an optional pending shortcut id and which of three sources raised it.
 */
package app.shortcut

data class ShortcutPendingData(
    var pendingIdForShortcut: String?,
    val source: PendingSource,
) {
    enum class PendingSource {
        BRIDGE,
        ACTION_MENU,
        REQUEST
    }
}
