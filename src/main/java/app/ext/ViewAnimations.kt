/*
 * Fade helpers built on ViewPropertyAnimator. resetAnimation cancels any running animation and
 * sets alpha and translationY. fadeIn and fadeOut call it first, then animate alpha, and settle
 * visibility in their end actions. Each returns its configured animator. fadeIn returns null for a
 * null view, and fadeOut returns null for a null view or one that is not visible.
 */
package app.ext

import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.Interpolator

fun View?.resetAnimation(alpha: Float = 1f, translationY: Float = 0f) {
  if (this == null) return
  clearAnimation()
  this.alpha = alpha
  this.translationY = translationY
  // The animator's listeners are detached before cancel, so the cancelled animation reports to
  // none of them.
  animate().setListener(null).setUpdateListener(null).cancel()
}

/**
 * Makes the view visible and fades it in to [alpha], starting from its current alpha
 * when it is already visible and from 0 otherwise.
 */
fun View?.fadeIn(duration: Long = 300L,
                 delay: Long = 0L,
                 endAction: Runnable? = null,
                 interpolator: Interpolator? = null,
                 alpha: Float = 1f): ViewPropertyAnimator? {
  if (this == null) return null
  val curAlpha = if (isViewVisible()) this.alpha else 0f
  // Resetting to the current alpha stops any earlier fade where it stands. For example, a visible
  // view at alpha 0.4 fades up from 0.4, while a gone view starts from 0.
  resetAnimation(alpha = curAlpha, translationY = translationY)
  visibility = View.VISIBLE
  // Start the animation from the last end position, if interrupted.
  var anim = animate().withEndAction {
    this.resetAnimation(alpha = this.alpha, translationY = this.translationY)
    endAction?.run()
  }
      .alpha(alpha)
      .setDuration(duration)
  if (interpolator != null) {
    anim = anim.setInterpolator(interpolator)
  }
  // The animator starts by itself on the next frame, and setStartDelay only postpones that start.
  return anim.setStartDelay(delay)
}

fun View?.fadeOut(duration: Long = 300L,
                  delay: Long = 0L,
                  endAction: Runnable? = null,
                  interpolator: Interpolator? = null,
                  gone: Boolean = false): ViewPropertyAnimator? {
  if (this == null) return null
  // A view that is not visible is not animated. Its alpha is reset to 1, and endAction is still
  // run later through post.
  if (!this.isViewVisible()) {
    this.resetAnimation(translationY = translationY)
    post {
      endAction?.run()
    }
    return null
  }
  this.resetAnimation(alpha = this.alpha, translationY = this.translationY)
  visibility = View.VISIBLE
  var anim = animate()
      .withEndAction {
        endAction?.run()
        // endAction runs before the view is hidden. After that, alpha returns to 1 while the view
        // stays GONE or INVISIBLE.
        this.visibility = if (gone) View.GONE else View.INVISIBLE
        this.resetAnimation(translationY = this.translationY)
      }
      .alpha(0f)
      .setDuration(duration)

  if (interpolator != null) {
    anim = anim.setInterpolator(interpolator)
  }
  return anim.setStartDelay(delay)
}
