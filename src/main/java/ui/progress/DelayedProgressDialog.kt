/*
 * Wraps a ProgressDialog2 so that hiding it waits delayMillis (150 ms by default).
 */
package ui.progress

import android.os.Handler

/**
 * A show that arrives during that wait cancels the pending dismiss and keeps the dialog up, so it
 * does not flicker. For example, dismiss at 0 ms and show at 100 ms leave the dialog visible
 * without showing it again. flush hides it immediately.
 */
class DelayedProgressDialog(
    private val dialog: ProgressDialog2,
    private val delayMillis: Long = 150
) : ProgressDialog2 {

    /**
     * The handler binds to the looper of the constructing thread.
     */
    private val handler = Handler()

    private val dismissRunnable = Runnable { dismissNow() }

    private var isShowing = false

    private fun dismissNow() {
        if (!isShowing) {
            return
        }
        isShowing = false
        dialog.dismiss()
    }

    override fun show() {
        handler.removeCallbacks(dismissRunnable)
        if (isShowing) {
            return
        }
        isShowing = true
        dialog.show()
    }

    /**
     * The listener receives whatever the inner dialog passes to it.
     */
    override fun setOnCancelListener(listener: (ProgressDialog2) -> Unit) {
        dialog.setOnCancelListener(listener)
    }

    override fun dismiss() {
        if (!isShowing) return
        handler.postDelayed(dismissRunnable, delayMillis)
    }

    fun flush() {
        if (!isShowing) return
        // A delayed dismiss may still be queued, but dismissNow returns early because isShowing is
        // already false.
        dismissRunnable.run()
    }

    companion object
}
