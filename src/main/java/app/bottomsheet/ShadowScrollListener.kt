/*
 * Shows the header shadow of the sheet only while the list is scrolled past the dialog's
 * threshold. Each scroll event updates an offset estimate at once and schedules a re-read of the
 * real offset 16 ms later, which repeats while scrolling lasts. A scroll state change clears the
 * flag that keeps this repeating.
 */
package app.bottomsheet

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ShadowScrollListener internal constructor(
    private val recycler: RecyclerView,
    private val header: ModalBottomSheetDialog
) : RecyclerView.OnScrollListener() {

    private var scrollOffset = 0
    private var scrolling = false
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val updateRunnable = Runnable { refreshShadow(recycler) }

    private fun updateShadow() {
        // An offset at or below the threshold hides the shadow with INVISIBLE, so the header keeps
        // its space.
        header.getHeaderShadow().visibility = when (scrollOffset <= ModalBottomSheetDialog.shadowThreshold()) {
            true -> View.INVISIBLE
            else -> View.VISIBLE
        }
    }

    private fun refreshShadow(recycler: RecyclerView) {
        scrollOffset = recycler.computeVerticalScrollOffset()
        updateShadow()
        // Keep polling the offset while the list is still scrolling.
        if (scrolling) {
            handler.postDelayed(updateRunnable, 16L)
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        scrolling = false
        scrollOffset = recycler.computeVerticalScrollOffset()
        updateShadow()
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Adds dy as a quick estimate, e.g. offset 40 and dy 25 give 65 until the re-read replaces
        // it; the pending re-read is cancelled and posted again, so only one is queued.
        scrollOffset += dy
        handler.removeCallbacks(updateRunnable)
        scrolling = true
        handler.postDelayed(updateRunnable, 16L)
        updateShadow()
    }
}
