/*
 * Bridges RxJava cancellation to thread interruption: attach registers the task on an emitter and
 * records the calling thread, cancel sets the flag and interrupts that thread only between attach
 * and detach, and isDisposed reports whether such a cancel happened.
 */
package app.resolver

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Cancellable

open class CancellableTask : Cancellable, Disposable {
    private var cancelled: Boolean = false
    private var running: Boolean = false
    private var worker: Thread? = null

    // Registers this task on the emitter and remembers the running thread so it can be interrupted
    fun attach(e: ObservableEmitter<*>) {
        e.setCancellable(this)
        worker = Thread.currentThread()
        running = true
    }

    fun detach(e: ObservableEmitter<*>) {
        running = false
        e.setCancellable(null)
        worker = null
    }

    override fun cancel() {
        if (running) {
            cancelled = true
            worker?.interrupt()
        }
    }

    override fun isDisposed(): Boolean {
        return cancelled
    }

    override fun dispose() {
        cancel()
    }
}
