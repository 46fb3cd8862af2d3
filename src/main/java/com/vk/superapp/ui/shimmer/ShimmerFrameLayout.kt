/*
 * A FrameLayout that, after drawing its children, paints a gradient over the whole frame: base
 * colour, highlight, then base colour again, across a band half the view's width. A looping
 * one-second animator moves progress from 0 to 1 and invalidates on every frame, and dispatchDraw
 * turns progress into the band's position. visible decides whether anything is drawn; the animator
 * decides whether the band moves.
 */
package com.vk.superapp.ui.shimmer

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout
import shimmer.Shimmer

/**
 * A frame that draws a highlight band moving across its content while the shimmer runs, the
 * placeholder look of content that is still loading.
 */
class ShimmerFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var shimmer = Shimmer.Builder().build()
    private var progress = 0f
    private var visible = true
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000L
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
    }

    init {
        setWillNotDraw(false)
    }

    fun setShimmer(shimmer: Shimmer) {
        this.shimmer = shimmer
        // autoStart can only start the animator. A shimmer with autoStart false leaves an animator
        // that is already running still running.
        if (shimmer.autoStart) startShimmer()
        invalidate()
    }

    fun startShimmer() {
        // The guard keeps a second call from restarting the sweep at 0.
        if (!animator.isStarted) animator.start()
    }

    fun stopShimmer() {
        animator.cancel()
    }

    fun isShimmerStarted(): Boolean = animator.isStarted

    fun showShimmer(startShimmer: Boolean) {
        visible = true
        if (startShimmer) startShimmer()
        invalidate()
    }

    fun hideShimmer() {
        stopShimmer()
        visible = false
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // With zero width nothing is drawn, which avoids a zero-length gradient before layout.
        if (!visible || width == 0) return
        val band = width / 2f
        // As progress goes from 0 to 1, start moves from -band to width, so the band enters fully
        // off the left and leaves fully off the right. For example, with width 400 the band is
        // 200, start is -200 at 0 and 400 at 1.
        val start = -band + (width + band) * progress
        // CLAMP extends the base colour past both ends of the band, so the rest of the rect is
        // painted in the base colour.
        paint.shader = LinearGradient(
            start, 0f, start + band, 0f,
            intArrayOf(shimmer.baseColor, shimmer.highlightColor, shimmer.baseColor),
            null, Shader.TileMode.CLAMP
        )
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    override fun onDetachedFromWindow() {
        // Stopping on detach ends the infinite animator, which would otherwise keep invalidating a
        // view that is off screen.
        stopShimmer()
        super.onDetachedFromWindow()
    }
}
