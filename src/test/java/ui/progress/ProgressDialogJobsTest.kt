/*
 * Tests DelayedProgressDialog and DialogController with Recording, a fake ProgressDialog2 that
 * logs show and dismiss and keeps its cancel listener so a test can fire it, moving the main
 * looper's clock past each delay.
 */
package ui.progress

import android.os.Looper
import io.reactivex.rxjava3.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProgressDialogJobsTest {

    private class Recording : ProgressDialog2 {
        val calls = mutableListOf<String>()
        var cancel: ((ProgressDialog2) -> Unit)? = null
        override fun show() { calls += "show" }
        override fun setOnCancelListener(listener: (ProgressDialog2) -> Unit) { cancel = listener }
        override fun dismiss() { calls += "dismiss" }
    }

    /** A delayed progress dialog stays up briefly after dismiss, so a quick re-show does not flicker. */
    @Test
    fun delayedDialogSkipsTheFlicker() {
        val inner = Recording()
        val dialog = DelayedProgressDialog(inner, 150)

        // Show, dismiss and show within the 150 ms hold reach the inner dialog as a single show,
        // with no dismiss even after 200 ms.
        dialog.show()
        dialog.dismiss()
        dialog.show()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("show"), inner.calls)

        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("show", "dismiss"), inner.calls)
    }

    /** The controller shows its dialog after the delay; cancelling the dialog disposes the work. */
    @Test
    fun controllerShowsLateAndCancelDisposes() {
        val inner = Recording()
        val controller = DialogController { inner }
        val work = Disposable.empty()
        controller.attachDisposable(work)
        controller.showAfter(300)
        // 100 ms is short of the 300 ms delay; the next 300 ms brings the clock to 400 ms, past
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(inner.calls.isEmpty())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf("show"), inner.calls)
        // Calls the listener the controller set, as a user's cancel would.
        inner.cancel!!(inner)
        assertTrue(work.isDisposed)
    }
}
