/*
 * Supplies the Y-axis hooks that SwipeGestureHandler animates with: it reads and writes
 * translationY and uses a 250 ms duration. Touch handling is left to the up and down swipe
 * subclasses.
 */
package app.swipe

import android.animation.ValueAnimator
import android.view.View
import android.view.MotionEvent
import swipedismiss.SwipeGestureHandler

abstract class VerticalSwipeBehavior(
    onTouch: (MotionEvent) -> Unit,
    onRelease: (MotionEvent) -> Unit,
    onSwiped: (View) -> Unit,
    onDismiss: (View) -> Unit,
    minDistance: Float,
    minVelocity: Float
) : SwipeGestureHandler(onTouch, onRelease, onSwiped, onDismiss, minDistance, minVelocity) {

    override fun getCurrentTranslation(view: View) = view.translationY
    override fun getAnimationDuration() = 250L

    override fun applyAnimationValue(view: View, animator: ValueAnimator) {
        // This assumes the animator produces Float values; any other type makes the cast throw.
        view.translationY = animator.animatedValue as Float
    }
}
