/*
 * Holds one process-wide flag. Volatile makes a write from one thread visible to all other
 * threads.
 */
package app.apps

/**
 * Whether the kit logs for debugging: on when the host's debug config asks for it
 * (SuperappHolder.init).
 */
object AppLogger {

    @Volatile
    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
