/*
 * Base for swipe gestures. onTouchDown records the down point and starting translationY, obtains a
 * VelocityTracker and stops the parent from intercepting. Subclasses handle move and up, using
 * minDistance, minVelocity and onRelease, and call slideTo. slideTo animates from the current
 * translation to a target. When the animation ends, onSwiped is run through the state holder with
 * SwipingState, the holder moves to SettledState, and onDismiss fires if requested. Subclasses
 * choose which translation is read, how animated values are applied, and the duration.
 */
package swipedismiss

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.PointF
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import swipestate.SettledState
import swipestate.SwipeStateHolder
import swipestate.SwipingState

abstract class SwipeGestureHandler(
     private val onTouch: (event:MotionEvent) -> Unit,
    protected val onRelease: (event:MotionEvent) -> Unit,
    protected val onSwiped: (view: View) -> Unit,
    protected val onDismiss: (view: View) -> Unit,
    protected val minDistance: Float,
    protected val minVelocity: Float
) : GestureListener {

    protected var startTranslationY = 0f
        private set
    /**
     * A new tracker is obtained on every touch down and replaces the previous one.
     */
    protected var velocityTracker: VelocityTracker? = null
        private set
    private var viewConfiguration: ViewConfiguration? = null

    protected val scheduler = SwipeStateHolder()

    protected var downPoint = PointF(0f, 0f)
        private set

    override fun onTouchDown(view: View, event: MotionEvent) {
        velocityTracker = VelocityTracker.obtain()

        downPoint.set(event.x, event.y)
        startTranslationY = view.translationY
        // Keeps the parent from taking over the gesture once a swipe is under way.
        view.parent?.requestDisallowInterceptTouchEvent(true)

        onTouch.invoke(event)
    }

    /**
     * Cached from the first view's context; later calls return that same instance whatever view
     * they pass.
     */
    protected fun getViewConfiguration(view: View): ViewConfiguration {
        if (viewConfiguration == null) {
            viewConfiguration = ViewConfiguration.get(view.context)
        }
        return viewConfiguration!!
    }

    abstract fun getCurrentTranslation(view: View): Float

    abstract fun applyAnimationValue(view: View, animation: ValueAnimator)

    abstract fun getAnimationDuration(): Long


    /**
     * With the defaults the view slides back to 0 and stays.
     */
    fun slideTo(
        view: View,
        translation: Float = 0f,
        dismiss: Boolean = false
    ) {
        val animation: ValueAnimator =
            ValueAnimator.ofFloat(getCurrentTranslation(view), translation)
        animation.setDuration(getAnimationDuration())
        animation.interpolator = FastOutSlowInInterpolator()

        animation.addUpdateListener { valueAnimator ->
            applyAnimationValue(
                view,
                valueAnimator
            )
        }

        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Runs before moveTo, so the SwipingState check sees the state from before this
                // animation ended.
                scheduler.runInState(SwipingState) { onSwiped.invoke(view) }
                scheduler.moveTo(SettledState)
                // Called after the holder has settled, so onDismiss sees SettledState.
                if (dismiss) onDismiss(view)
            }
        })
        animation.start()
    }
}
