/*
 * Null-safe fade helpers for views. resetView stops running animations, detaches animator
 * listeners and sets alpha and translationY. fadeIn animates alpha to 1; fadeOut animates alpha to
 * 0, then hides the view as INVISIBLE or GONE. Both run endAction when done and return the
 * animator, or null when there is nothing to animate.
 */
package app.ui.util

import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.Interpolator

/**
 * A null view counts as not visible.
 */
private fun View?.isVisible(): Boolean = this?.visibility == View.VISIBLE

/**
 * Resets view animation state and properties by default view properties state.
 * [alpha] new alpha-value for view
 * [translationY] new translationY-value for view
 */
fun View?.resetView(alpha: Float = 1f, translationY: Float = 0f) {
    this ?: return

    clearAnimation()
    this.alpha = alpha
    this.translationY = translationY
    // Listeners are detached before cancel, so cancelling does not trigger stale callbacks.
    animate().setListener(null).setUpdateListener(null).cancel()
}

private fun View.resetAndRun(endAction: Runnable?) {
    // Passing the current values stops animation while keeping the view as it ended.
    resetView(alpha, translationY)
    endAction?.run()
}

private fun Runnable?.runIfNotNull() = this?.run()

private fun View.hideAndRun(endAction: Runnable?, gone: Boolean) {
    // endAction runs before the view is hidden and reset.
    endAction?.run()
    this.visibility = if (gone) View.GONE else View.INVISIBLE
    resetView(translationY = translationY)
}

fun View?.fadeIn(
    duration: Long = 300,
    startDelay: Long = 0,
    endAction: Runnable? = null,
    interpolator: Interpolator? = null
) = this?.run {
    // A visible view fades from its current alpha; a hidden one starts from 0.
    resetView(if (isVisible()) alpha else 0f, translationY)
    visibility = View.VISIBLE
    val animator = animate()
        .withEndAction { this.resetAndRun(endAction) }
        .alpha(1f)
        .setDuration(duration)
    // The interpolator is set only when one is given.
    animator
        .takeIf { interpolator != null }
        ?.setInterpolator(interpolator)
    animator.setStartDelay(startDelay)
}

fun View?.fadeOut(
    duration: Long = 300,
    startDelay: Long = 0,
    endAction: Runnable? = null,
    interpolator: Interpolator? = null,
    gone: Boolean = false
) = this?.run {
    // A view that is not visible is not animated: endAction is posted to run later and the result
    // is null.
    if (!isVisible()) {
        resetView(translationY = translationY)
        post { endAction.runIfNotNull() }
        null
    } else {
        resetView(alpha, translationY)
        visibility = View.VISIBLE
        val animator = animate()
            .withEndAction { this.hideAndRun(endAction, gone) }
            .alpha(0f)
            .setDuration(duration)
        animator
            .takeIf { interpolator != null }
            ?.setInterpolator(interpolator)
        animator.setStartDelay(startDelay)
    }
}
