/*
 * One queue of start times is shared by all callers under a lock, and the calling thread is
 * blocked while the window is full.
 */
package backoff

import retry.Backoff
import java.util.ArrayDeque

/**
 * Spaces API requests out: at most [retryCount] of them start within any [delayMillis]; a request
 * beyond that waits until the oldest of the last [retryCount] is [delayMillis] old.
 */
object DefaultRetryPolicy : Backoff {

    private val starts = ArrayDeque<Long>()

    override fun perform(retryCount: Int, delayMillis: Long) {
        // For example, with retryCount 3 and delayMillis 1000, and starts at 0, 100 and 200, a
        // call at 500 finds the window full. Its wait is 0 + 1000 − 500 = 500 ms, and 1000 is
        // recorded as its start.
        val wait = synchronized(starts) {
            val now = System.currentTimeMillis()
            // A retryCount of 0 or less counts as 1.
            while (starts.size >= retryCount.coerceAtLeast(1)) {
                val oldest = starts.peekFirst()!!
                if (now - oldest >= delayMillis) starts.pollFirst() else break
            }
            val pause = if (starts.size >= retryCount.coerceAtLeast(1)) starts.peekFirst()!! + delayMillis - now else 0L
            // The planned start, not now, is recorded, so callers that arrive during the wait line
            // up behind it.
            starts.addLast(now + pause)
            pause
        }
        // Sleeps outside the lock so that other callers can work out their own waits in the
        // meantime.
        if (wait > 0) Thread.sleep(wait)
    }
}
