/*
 * Holds the storage as a Future, so opening can run now or later, and any get on it waits until
 * the storage is open.
 */
package prefs

import android.content.Context
import app.core.KeyValueStorage
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

/**
 * The kit's key-value storage (app.core.PrefsStorage), opened by SuperappHolder.init: at once when [sync],
 * else on the kit's executor, so that the main thread does not wait for the file.
 */
object PrefsStorage {
    @Volatile
    private var storage: Future<KeyValueStorage>? = null

    fun init(context: Context, executor: ExecutorService, sync: Boolean) {
        val open = Callable<KeyValueStorage> { app.core.PrefsStorage(context) }
        // In sync mode the FutureTask runs on the calling thread before it is stored. A failure in
        // the constructor is kept and rethrown by get as an ExecutionException.
        storage = if (sync) FutureTask(open).also { it.run() } else executor.submit(open)
    }
}
