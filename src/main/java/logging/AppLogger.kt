/*
 * Central logger that forwards errors and exceptions to LogDispatcher and starts log archiving
 * through ArchiveCreator. Executors come from the replaceable settings through ExecutorFactory.
 * OnArchiveFinished passes each archive result on to the registered listeners.
 */
package logging

import app.archive.ArchiveCreator
import app.archive.FileHelper
import app.util.LogDispatcher
import config.CacheSettings
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object AppLogger {

    /** Where the logger takes its executors from. */
    interface Settings {
        fun executorSupplier(): () -> ExecutorService
    }

    @Volatile
    var settings: Settings = object : Settings {
        // The default builds a new single-thread executor every time the returned function is
        // invoked.
        override fun executorSupplier(): () -> ExecutorService = { Executors.newSingleThreadExecutor() }
    }

    /**
     * Copy-on-write list: OnArchiveFinished iterates over a snapshot, so listeners can be added or
     * removed during a dispatch. A listener added twice is notified twice.
     */
    private val archiveListeners = CopyOnWriteArrayList<ArchiveCreator.Callback>()

    /** Those told when a log archive is done. */
    fun listeners(): List<ArchiveCreator.Callback> = archiveListeners

    fun addArchiveListener(listener: ArchiveCreator.Callback) = archiveListeners.add(listener)

    fun removeArchiveListener(listener: ArchiveCreator.Callback) = archiveListeners.remove(listener)

    /** Packs the cached files of [cache] into its archive on the logger's executor; the listeners hear the result. */
    fun archive(cache: CacheSettings) = ArchiveCreator(cache, FileHelper(ExecutorFactory), OnArchiveFinished).archiveAsync()

    fun error(message: String) = LogDispatcher.logErrorWithThrowable(message, null)

    fun logException(e: Throwable) = LogDispatcher.logException(e)

    object ExecutorFactory : () -> ExecutorService {
        override fun invoke(): ExecutorService {
            // settings is read on every call, so a replaced Settings applies to every executor
            // created after the change.
            return settings.executorSupplier().invoke()
        }
    }

    object ToStringMapper : (Any) -> String {
        override fun invoke(it: Any): String {
            return it.toString()
        }
    }

    object StringBuilderFactory : () -> StringBuilder {
        override fun invoke(): StringBuilder {
            return StringBuilder()
        }
    }

    object OnArchiveFinished : ArchiveCreator.Callback {
        override fun onArchiveFinished(archivePath: String, isSuccess: Boolean) {
            val ns = listeners()
            for (listener in ns) {
                listener.onArchiveFinished(archivePath, isSuccess)
            }
        }
    }
}
