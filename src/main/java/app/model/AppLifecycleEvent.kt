/*
 * Two lifecycle events, each paired with a lowercase string label.
 */
package app.model

enum class AppLifecycleEvent(val label: String) {
    ON_START("on_start"),
    ON_CLOSE("on_close")
}
