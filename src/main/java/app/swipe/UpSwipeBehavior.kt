/*
 * Lets a view be dismissed by swiping it down, measured from startTranslationY rather than zero.
 * Drags may only push the view below its resting position. On release, a downward fling over 500
 * px/s or a drag past a fraction of the height slides it 2.5 heights below rest; otherwise it
 * animates back to rest. The tracker is recycled afterwards.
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

class UpSwipeBehavior(
    onTouch: (MotionEvent) -> Unit,
    onRelease: (MotionEvent) -> Unit,
    onSwiped: (View) -> Unit,
    onDismiss: (View) -> Unit,
    min: Float,
    vel: Float
) : VerticalSwipeBehavior(onTouch, onRelease, onSwiped, onDismiss, min, vel) {

    // Translation measured from the resting position
    private val View.relativeTranslation: Float get() = translationY - startTranslationY

    override fun onTouchUp(view: View, event: MotionEvent) {
        val height = view.measuredHeight

        velocityTracker?.apply {
            computeCurrentVelocity(1000)
            // For example, height 400 and minDistance 0.3 require the view to be more than 120 px
            // below rest.
            val threshold = height * minDistance

            if (yVelocity > 0 && abs(yVelocity) > 500 && scheduler.tryAcquire(GateKeys.ACTIVE)) {
                slideTo(view, abs(height * 2.5f) + startTranslationY, true)
            } else if (view.relativeTranslation > threshold && scheduler.tryAcquire(GateKeys.ACTIVE)) {
                slideTo(view, abs(height * 2.5f) + startTranslationY, true)
            } else {
                // The target is given explicitly as the resting offset, since rest here is not
                // zero.
                scheduler.submit(ResetKeys.RESET) { slideTo(view, startTranslationY) }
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

        // An upward drag while the view is at or above rest snaps it back to startTranslationY and
        // skips the slop check. The movement has already reached the tracker.
        if (dy < 0 && view.relativeTranslation <= 0) {
            view.translationY = startTranslationY
            return
        }

        val threshold = ViewConfiguration.get(view.context).scaledTouchSlop * minVelocity
        if (dx * dx + dy * dy > threshold * threshold) {
            scheduler.submit(MoveKeys.MOVE) {
                // Clamping against the relative value keeps the view from going above
                // startTranslationY.
                view.translationY = if (view.relativeTranslation + dy < 0) startTranslationY
                else view.translationY + dy
            }
        }
    }
}
