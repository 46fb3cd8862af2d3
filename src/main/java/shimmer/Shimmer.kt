/*
 * The Builder collects colours, alphas and autoStart. build combines each colour and its alpha
 * into one ARGB value once, so later Builder changes do not alter a Shimmer already built.
 */
package shimmer

import android.graphics.Color

/** How a ShimmerFrameLayout shines: the base and highlight colours with their alphas. */
class Shimmer private constructor(builder: Builder) {

    val baseColor: Int = colorWithAlpha(builder.baseColor, builder.baseAlpha)
    val highlightColor: Int = colorWithAlpha(builder.highlightColor, builder.highlightAlpha)
    val autoStart: Boolean = builder.autoStart

    class Builder {
        internal var baseColor = Color.WHITE
        internal var baseAlpha = 0.3f
        internal var highlightColor = Color.WHITE
        internal var highlightAlpha = 1f
        internal var autoStart = true

        fun setBaseColor(color: Int) = apply { baseColor = color }

        fun setBaseAlpha(alpha: Float) = apply { baseAlpha = alpha }

        fun setHighlightColor(color: Int) = apply { highlightColor = color }

        fun setHighlightAlpha(alpha: Float) = apply { highlightAlpha = alpha }

        fun setAutoStart(autoStart: Boolean) = apply { this.autoStart = autoStart }

        fun build() = Shimmer(this)
    }

    private companion object {
        /**
         * The alpha is clamped to 0..1, scaled to 255 and truncated, and it replaces the colour's
         * own alpha: the default base alpha 0.3 gives 76.
         */
        fun colorWithAlpha(color: Int, alpha: Float): Int =
            Color.argb((alpha.coerceIn(0f, 1f) * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))
    }
}
