/*
 * Makes a swipe act like a tap: the first move reports a release through onRelease, and lifting
 * the finger does nothing. The translation and animation hooks do nothing, with zero translation
 * and zero duration.
 */
package app.swipe

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.View
import swipedismiss.SwipeGestureHandler

class SnapSwipeBehavior(
    onTouch: (MotionEvent) -> Unit,
    onRelease: (MotionEvent) -> Unit,
    onSwiped: (View) -> Unit,
    onDismiss: (View) -> Unit,
    minDistance: Float,
    minVelocity: Float
) : SwipeGestureHandler(onTouch, onRelease, onSwiped, onDismiss, minDistance, minVelocity) {

    override fun onTouchMove(view: View, event: MotionEvent) { onRelease(event) }
    override fun onTouchUp(view: View, event: MotionEvent) {}
    override fun getCurrentTranslation(view: View) = 0f
    override fun applyAnimationValue(view: View, animator: ValueAnimator) {}
    override fun getAnimationDuration() = 0L
}
