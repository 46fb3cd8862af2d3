/*
 * Sends web screen errors to LogDispatcher.logException.
 */
package logger

import app.util.LogDispatcher

/**
 * Logs failures of the web screens' requests.
 */
object WebLogger {

    /**
     * Java callers can use WebLogger.e directly.
     */
    @JvmStatic
    fun e(throwable: Throwable) = LogDispatcher.logException(throwable)
}
