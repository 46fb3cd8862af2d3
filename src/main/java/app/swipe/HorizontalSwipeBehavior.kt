/*
 * Lets a view be swiped off sideways. Moves past the touch slop shift translationX. On release, a
 * fling over 700 px/s or a drag beyond a fraction of the width slides the view 1.5 widths out;
 * otherwise it is sent back. It also supplies the X-axis hooks and the 250 ms duration used by
 * SwipeGestureHandler.
 */
package app.swipe

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import on.GateKeys
import on.MoveKeys
import on.ResetKeys
import on.submit
import on.tryAcquire
import swipedismiss.SwipeGestureHandler
import kotlin.math.abs
import kotlin.math.sign

class HorizontalSwipeBehavior(
    onTouch: (MotionEvent) -> Unit,
    onRelease: (MotionEvent) -> Unit,
    onSwiped: (View) -> Unit,
    onDismiss: (View) -> Unit,
    minDistance: Float,
    minVelocity: Float
) : SwipeGestureHandler(onTouch, onRelease, onSwiped, onDismiss, minDistance, minVelocity) {

    override fun onTouchUp(view: View, event: MotionEvent) {
        val width = view.measuredWidth
        // Either side counts. For example, width 300 and minDistance 0.4 mean beyond ±120.
        val pastDistance = view.translationX < -width * minDistance || width * minDistance < view.translationX

        velocityTracker?.apply {
            computeCurrentVelocity(1000)
            if (abs(xVelocity) > 700 && scheduler.tryAcquire(GateKeys.ACTIVE)) {
                // The direction comes from the current translation, not the velocity, so a fling
                // with translationX at 0 targets 0.
                slideTo(view, width * 1.5f * sign(view.translationX), true)
            } else if (!pastDistance) {
                scheduler.submit(ResetKeys.RESET) { slideTo(view) }
            }
            recycle()
        }

        // This runs after the velocity block, so a drag past the distance slides off even when
        // velocityTracker is null.
        if (pastDistance && scheduler.tryAcquire(GateKeys.ACTIVE)) {
            slideTo(view, width * 1.5f * sign(view.translationX), true)
        }

        view.parent?.requestDisallowInterceptTouchEvent(false)
        onRelease(event)
    }

    override fun onTouchMove(view: View, event: MotionEvent) {
        val deltaX = event.x - downPoint.x
        val deltaY = event.y - downPoint.y
        val threshold = ViewConfiguration.get(view.context).scaledTouchSlop * minVelocity

        // Moves reach the tracker only after the slop is exceeded. deltaX is the total offset from
        // downPoint, and it is added to translationX on each move.
        if (deltaX * deltaX + deltaY * deltaY > threshold * threshold) {
            scheduler.submit(MoveKeys.MOVE) { view.translationX += deltaX }
            velocityTracker?.addMovement(event)
        }
    }

    override fun getCurrentTranslation(view: View) = view.translationX
    override fun applyAnimationValue(view: View, animator: ValueAnimator) {
        view.translationX = animator.animatedValue as Float
    }
    override fun getAnimationDuration() = 250L
}
