package crash

import android.app.Application
import app.util.LogDispatcher

object CrashHandlerFactory {
    /**
     * The kit's crash handler: the crash goes to the kit's log (LogDispatcher, and so to the host's
     * external logger, if any).
     */
    fun create(app: Application): Thread.UncaughtExceptionHandler =
        Thread.UncaughtExceptionHandler { _, e -> LogDispatcher.logException(e) }
}
