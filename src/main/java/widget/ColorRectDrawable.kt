/*
 * Draws its bounds as a filled rectangle, or as a rounded one when the corner radius is non-zero,
 * in a colour whose alpha is scaled by the drawable alpha. The setters store values and
 * invalidate, and draw recomputes the paint colour only when the dirty flag is set.
 */
package widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable

open class ColorRectDrawable() : Drawable() {
    private var color: Int = 0
    private var alpha: Int = 0
    private var cornerRadius: Float = 0f
    private val paint: Paint = Paint()
    private val bounds = RectF()
    /**
     * Set by colour and alpha changes; the corner radius does not affect the paint colour, so
     * setCornerRadius leaves this flag alone.
     */
    private var dirty = true

    init {
        paint.isAntiAlias = true
        paint.isDither = true
        setColor(Color.BLACK)
        setAlpha(255)
        setCornerRadius(0)
    }

    constructor(color: Int, cornerRadius: Int) : this() {
        setColor(color)
        setCornerRadius(cornerRadius)
    }

    @Suppress("unused")
    fun setColor(color: Int) {
        this.color = color
        dirty = true
        invalidateSelf()
    }

    @Suppress("WeakerAccess", "unused")
    fun setCornerRadius(cornerRadius: Int) {
        this.cornerRadius = cornerRadius.toFloat()
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        bounds.set(getBounds())
        // Empty or inverted bounds draw nothing.
        if (bounds.right <= bounds.left || bounds.bottom <= bounds.top) {
            return
        }
        if (dirty) {
            // Example: colour alpha 200 with drawable alpha 128 gives (200 * 0.502).toInt() = 100.
            val alpha = (Color.alpha(color) * (alpha / 255.0f)).toInt()
            val red = Color.red(color)
            val blue = Color.blue(color)
            val green = Color.green(color)
            val newColor = Color.argb(alpha, red, green, blue)
            paint.color = newColor
            dirty = false
        }
        if (cornerRadius == 0f) {
            canvas.drawRect(bounds, paint)
        } else {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        dirty = true
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return 0
    }
}
