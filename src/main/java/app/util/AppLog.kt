/*
 * Static forwarders, marked @JvmStatic so Java calls them as static methods; each passes its
 * arguments unchanged to LogDispatcher.
 */
package app.util

/**
 * Log calls of the auth screens; each goes to LogDispatcher.
 */
object AppLog {

    @JvmStatic
    fun logDebug(message: String) = LogDispatcher.logDebug(message)

    /** Debug line that carries its own "[Tag]" prefix in the message. */
    @JvmStatic
    fun logDebugTagged(message: String) = LogDispatcher.logDebug(message)

    @JvmStatic
    fun logWarning(message: String) = LogDispatcher.logWarning(message)

    @JvmStatic
    fun logErrorWithThrowable(message: String, throwable: Throwable?) =
        LogDispatcher.logErrorWithThrowable(message, throwable)

    @JvmStatic
    fun logException(throwable: Throwable) = LogDispatcher.logException(throwable)
}
