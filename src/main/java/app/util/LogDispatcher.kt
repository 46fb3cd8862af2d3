/*
 * Fans every log call out to a list of loggers. The list starts with one Android-log logger at
 * debug level under the tag SAK, and each host logger is appended to it; nothing is ever removed.
 */
package app.util

import app.logging.AndroidLogger
import app.logging.Logger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sends every log line of the kit to the Android log and to each logger added by the host
 * (SuperAppConfig.DebugConfig.externalLogger).
 */
object LogDispatcher {

    private const val TAG = "SAK"

    /**
     * CopyOnWriteArrayList lets log() iterate while another thread adds a logger, with no lock and
     * no ConcurrentModificationException.
     */
    private val loggers = CopyOnWriteArrayList<Logger>(
        listOf(AndroidLogger(lazy { Logger.LogLevel.DEBUG }, TAG))
    )

    @JvmStatic
    fun addExtLogger(logger: Logger) {
        loggers.add(logger)
    }

    @JvmStatic
    fun logDebug(message: String) = log(Logger.LogLevel.DEBUG, message, null)

    @JvmStatic
    fun logWarning(message: String) = log(Logger.LogLevel.WARNING, message, null)

    @JvmStatic
    fun logErrorWithThrowable(message: String, throwable: Throwable?) =
        log(Logger.LogLevel.ERROR, message, throwable)

    @JvmStatic
    fun logException(throwable: Throwable) = log(Logger.LogLevel.ERROR, throwable.message, throwable)

    private fun log(level: Logger.LogLevel, message: String?, throwable: Throwable?) {
        for (logger in loggers) {
            logger.log(level, message, throwable)
        }
    }
}
