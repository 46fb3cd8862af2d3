/*
 * Lets a view be dismissed by swiping it up. Drags move translationY but never above zero. On
 * release, an upward fling or a drag past a fraction of the height slides the view off; otherwise
 * a reset is submitted. The velocity tracker is fed on every move and recycled on release, and
 * with no tracker nothing slides.
 */
package app.swipe

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import on.GateKeys
import on.MoveKeys
import on.ResetKeys
import on.submit
import on.tryAcquire
import kotlin.math.abs

class DownSwipeBehavior(
    onTouch: (MotionEvent) -> Unit,
    onRelease: (MotionEvent) -> Unit,
    onSwiped: (View) -> Unit,
    onDismiss: (View) -> Unit,
    min: Float,
    vel: Float
) : VerticalSwipeBehavior(onTouch, onRelease, onSwiped, onDismiss, min, vel) {

    override fun onTouchUp(view: View, event: MotionEvent) {
        val height = view.measuredHeight

        velocityTracker?.apply {
            computeCurrentVelocity(1000)
            // The threshold is negative because upward is negative Y. For example, height 400 and
            // minDistance 0.3 give -120, so translationY -150 counts as far enough.
            val threshold = -height * minDistance

            // This needs yVelocity below -500 px/s, and tryAcquire is only called when that holds.
            if (yVelocity < 0 && abs(yVelocity) > 500 && scheduler.tryAcquire(GateKeys.ACTIVE)) {
                slideTo(view, -abs(height * 2.5f), true)
            } else if (view.translationY < threshold && scheduler.tryAcquire(GateKeys.ACTIVE)) {
                slideTo(view, -abs(height * 2.5f), true)
            } else {
                scheduler.submit(ResetKeys.RESET) { slideTo(view) }
            }
            recycle()
        }

        view.parent?.requestDisallowInterceptTouchEvent(false)
        onRelease(event)
    }

    override fun onTouchMove(view: View, event: MotionEvent) {
        val dx = event.x - downPoint.x
        val dy = event.y - downPoint.y
        velocityTracker?.addMovement(event)

        // A downward drag while the view is not above rest pins it at 0 and skips the slop check.
        // The movement has already reached the tracker.
        if (dy > 0 && view.translationY >= 0) {
            view.translationY = 0f
            return
        }

        val threshold = ViewConfiguration.get(view.context).scaledTouchSlop * minVelocity
        // Squared lengths are compared to avoid a square root. For example, slop 8 and minVelocity
        // 2 need more than 16 px from downPoint.
        if (dx * dx + dy * dy > threshold * threshold) {
            scheduler.submit(MoveKeys.MOVE) {
                view.translationY = if (view.translationY + dy > 0) 0f else view.translationY + dy
            }
        }
    }
}
