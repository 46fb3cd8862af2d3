/*
 * Sends log messages to Android's Log at the matching priority, dropping those below the lazily
 * resolved level.
 */
package app.logging

import android.util.Log


internal open class AndroidLogger(override var logLevel: Lazy<Logger.LogLevel>, open val tag: String) :
    Logger {

    override fun log(level: Logger.LogLevel, message: String?, throwable: Throwable?) {
        if (isFilteredOut(level)) return
        when (level) {
            Logger.LogLevel.VERBOSE -> Log.v(tag, message, throwable)
            Logger.LogLevel.DEBUG -> Log.d(tag, message, throwable)
            Logger.LogLevel.WARNING -> Log.w(tag, message, throwable)
            Logger.LogLevel.ERROR -> Log.e(tag, message, throwable)
            else -> {
            }
        }
    }

    // True when the message is more verbose than the configured level
    private fun isFilteredOut(level: Logger.LogLevel): Boolean {
        val logLevel = this.logLevel.value
        // Ordinals run VERBOSE 0 to NONE 4, so a WARNING setting (2) drops DEBUG (1) and passes
        // ERROR (3); NONE drops every other level.
        return logLevel.ordinal > level.ordinal
    }
}
