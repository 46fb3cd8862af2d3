/*
 * Delegates to System.currentTimeMillis, so the value follows changes to the device clock.
 */
package state

/**
 * The wall clock of the kit: milliseconds since the epoch.
 */
object StateBinder {
    fun getTime(): Long = System.currentTimeMillis()
}
