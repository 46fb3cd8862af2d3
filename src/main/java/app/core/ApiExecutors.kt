/*
 * Supplies a lazily built fixed pool of 32 network threads, each named with a rising counter, and
 * a helper that hands work to the main thread.
 */
package app.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

object ApiExecutors {
    private val threadCounter = AtomicInteger()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    val networkExecutor: ExecutorService by lazy {
        Executors.newFixedThreadPool(32) { runnable ->
            Thread(runnable, "vk-api-network-thread-${threadCounter.getAndIncrement()}")
        }
    }

    // Runs inline when already on the main thread without delay, otherwise posts to the main handler.
    @JvmStatic
    fun post(runnable: Runnable, delayMillis: Long = 0L) {
        // A nonzero delay always goes through the handler, even on the main thread, so that
        // postDelayed can honour the wait.
        if (Looper.myLooper() == Looper.getMainLooper() && delayMillis == 0L) {
            runnable.run()
        } else {
            mainHandler.postDelayed(runnable, delayMillis)
        }
    }

}
