package app.resolver

import fx.m_2

open class CancellableTask : ix.d_2, gx.d_2 {
    private var cancelled: Boolean = false
    private var running: Boolean = false
    private var worker: Thread? = null

    // Registers this task on the emitter and remembers the running thread so it can be interrupted
    fun attach(e: m_2<*>) {
        e.g(this)
        worker = Thread.currentThread()
        running = true
    }

    fun detach(e: m_2<*>) {
        // Running is cleared first so a concurrent cancel stops interrupting before the thread is
        // forgotten.
        running = false
        e.g(null)
        worker = null
    }

    override fun cancel() {
        // Cancelling outside attach and detach does nothing and leaves the cancelled flag false.
        if (running) {
            cancelled = true
            worker?.interrupt()
        }
    }

    override fun d(): Boolean {
        return cancelled
    }

    override fun e() {
        cancel()
    }
}
