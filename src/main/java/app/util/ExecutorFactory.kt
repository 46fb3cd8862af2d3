/*
 * Supplies thread pools to the kit's config. Every thread is named from a prefix plus a counter
 * starting at 1, and its priority is clamped to the valid range.
 */
package app.util

import app.config.SuperAppConfig
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The default executors of the kit: a cached pool, and named single-thread executors.
 */
class ExecutorFactory : SuperAppConfig.ExecutorProvider {

    override fun createExecutor(): ExecutorService = Executors.newCachedThreadPool(threads("SAK_executor", Thread.NORM_PRIORITY))

    /** A timeout above 0 lets the thread end after that many idle seconds. */
    override fun newSingleThreadExecutor(threadPrefix: String, priority: Int, timeoutSecs: Long): ExecutorService {
        // One thread with an unbounded queue, so tasks run one at a time in submit order.
        val executor = ThreadPoolExecutor(
            1, 1, timeoutSecs, TimeUnit.SECONDS, LinkedBlockingQueue(), threads(threadPrefix, priority)
        )
        // allowCoreThreadTimeOut throws for a keep-alive of 0, so it is enabled only for a
        // positive timeout; with 0 the thread stays.
        if (timeoutSecs > 0) executor.allowCoreThreadTimeOut(true)
        return executor
    }

    private fun threads(prefix: String, priority: Int): (Runnable) -> Thread {
        // Each call gets its own counter, so each executor numbers its threads from 1.
        val counter = AtomicInteger()
        // A priority outside 1..10 is clamped; for example, 15 becomes 10.
        return { r -> Thread(r, "$prefix-${counter.incrementAndGet()}").apply { this.priority = priority.coerceIn(Thread.MIN_PRIORITY, Thread.MAX_PRIORITY) } }
    }
}
