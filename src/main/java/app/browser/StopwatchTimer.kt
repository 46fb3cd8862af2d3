/*
 * Measures running time across pauses: accumulated holds time from finished runs and startedAt
 * marks the current one. For example, resume at 1000 ms, pause at 1500, resume at 2000, then
 * elapsedMillis at 2300 returns 500 + 300 = 800.
 */
package app.browser

class StopwatchTimer {

    private var running = false

    private var accumulated = 0L
    private var startedAt = 0L

    fun elapsedMillis(): Long {
        val delta = if (running) {
            System.currentTimeMillis() - startedAt
        } else {
            0
        }
        return accumulated + delta
    }

    fun pause() {
        // Repeated pause calls are no-ops, so one run is never added to accumulated twice.
        if (running.not()) {
            return
        }
        running = false
        accumulated += System.currentTimeMillis() - startedAt
    }

    fun resume() {
        if (running) {
            return
        }
        running = true
        startedAt = System.currentTimeMillis()
    }

    fun reset() {
        if (running.not()) {
            return
        }
        running = false
        accumulated = 0
        startedAt = 0
    }

}
