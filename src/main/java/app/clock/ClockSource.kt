/*
 * Contract for a source of the current time as a Long.
 */
package app.clock

interface ClockSource {
    fun getTime(): Long
}
