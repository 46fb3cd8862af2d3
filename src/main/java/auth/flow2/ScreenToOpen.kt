/*
 * Marks the auth host's first screen; HostAuthRouter passes Secondary for the phone entry.
 */
package auth.flow2

/**
 * Which screen the auth host opens first: its primary (start) screen or the secondary one.
 */
enum class ScreenToOpen {
    Primary,
    Secondary
}
