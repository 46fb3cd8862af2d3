/*
 * Routes actions to the main looper. An action called on the main thread runs synchronously inside
 * the call; from any other thread it is posted, so it runs after the caller's later code.
 */
package app.util

import android.os.Handler
import android.os.Looper

/**
 * Runs code on the main (UI) thread.
 */
object MainThread {

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs at once when called on the main thread, else posts to it. */
    @JvmStatic
    fun runOnUiThread(action: () -> Unit) = runOnUiThread(handler, action)

    /** Runs at once when called on the main thread, else posts to [h]. */
    @JvmStatic
    fun runOnUiThread(h: Handler, action: () -> Unit) {
        if (isMainThread()) action() else h.post(action)
    }

    /** Same as runOnUiThread: the action runs now on the main thread, or as soon as it can. */
    @JvmStatic
    fun runNow(action: () -> Unit) = runOnUiThread(action)

    /**
     * postDelayed always posts, even from the main thread, so the action never runs inside this
     * call.
     */
    @JvmStatic
    fun postDelayed(action: () -> Unit, delayMillis: Long, h: Handler = handler) {
        h.postDelayed(action, delayMillis)
    }
}
