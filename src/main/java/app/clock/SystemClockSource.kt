/*
 * Supplies the time by delegating straight to StateBinder.getTime().
 */
package app.clock

import state.StateBinder

class SystemClockSource : ClockSource {

    override fun getTime(): Long {
        return StateBinder.getTime()
    }
}
