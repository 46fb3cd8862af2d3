/*
 * Drives UpSwipeBehavior's touch callbacks by hand, using synthetic motion events on a measured
 * view, and checks that a quick downward fling dismisses it. The behavior reports the dismissal
 * through its fourth callback. The view's final translation is read after the main looper has run.
 */
package app.swipe

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SwipeJobsTest {

    /**
     * Every event has down time 0 and x fixed at 10. Only the action, the event time and y change.
     */
    private fun event(action: Int, time: Long, y: Float) = MotionEvent.obtain(0L, time, action, 10f, y, 0)

    /** A fast downward fling dismisses the sheet even before it was dragged far enough. */
    @Test
    fun fastFlingDismisses() {
        val view = View(RuntimeEnvironment.getApplication())
        // Measured at 200 by 100 pixels so the view has a size during the gesture.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        var dismissed: View? = null
        val behavior = UpSwipeBehavior({}, {}, {}, { dismissed = it }, 0.5f, 1f)

        behavior.onTouchDown(view, event(MotionEvent.ACTION_DOWN, 0L, 10f))
        // The finger moves 30 pixels down in 20 ms, 10 pixels and then 20. That is a short drag at
        // a high speed.
        behavior.onTouchMove(view, event(MotionEvent.ACTION_MOVE, 10L, 20f))
        behavior.onTouchMove(view, event(MotionEvent.ACTION_MOVE, 20L, 40f))
        behavior.onTouchUp(view, event(MotionEvent.ACTION_UP, 20L, 40f))
        // Runs a second of main-looper time so posted work finishes before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)

        assertSame(view, dismissed)
        assertEquals(250f, view.translationY)
    }
}
