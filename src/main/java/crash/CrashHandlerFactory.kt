/*
 * Builds the uncaught-exception handler the kit installs. Each create call enables CrashHandler
 * first, then returns a handler that passes every uncaught throwable to LogDispatcher.logException
 * and ignores which thread threw it.
 */
package crash

import android.app.Application
import app.util.LogDispatcher
import crashreport.CrashHandler

object CrashHandlerFactory {
    /**
     * The kit's crash handler: the crash goes to the kit's log (LogDispatcher, and so to the host's
     * external logger, if any), then on to the crash reports, which are enabled here: they save a
     * reportable crash and send the saved ones at each start.
     */
    fun create(app: Application): Thread.UncaughtExceptionHandler {
        CrashHandler.enable()
        return Thread.UncaughtExceptionHandler { _, e -> LogDispatcher.logException(e) }
    }
}
