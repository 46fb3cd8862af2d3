/*
 * Draws a rounded rectangle with a border as two stacked layers: a fill GradientDrawable below and
 * a transparent stroke-only GradientDrawable on top, both with the same corner radius. Layer ids
 * come from the companion, so every instance shares the same pair. `setFillColor` and
 * `setFillDrawableRes` look up the fill layer by that id, so they work only after `init` has
 * assigned it.
 */
package app.tint

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.core.view.ViewCompat
import app.ext.getDrawableCompat2

/**
 * The two empty ShapeDrawables only reserve layer slots; `init` replaces both.
 */
class BorderedDrawable(
    private val context: Context,
    @ColorInt fillColor: Int,
    @Px strokeWidth: Int,
    @ColorInt strokeColor: Int,
    radius: Float
) : LayerDrawable(
    arrayOf(
        ShapeDrawable(),
        ShapeDrawable()
    )
) {

    fun setFillColor(@ColorInt fillColor: Int) {
        val fillDrawable = findDrawableByLayerId(fillLayerId)
        // A GradientDrawable fill is recolored directly. Any other drawable, such as one set by
        // `setFillDrawableRes`, is tinted with a MULTIPLY color filter instead.
        if (fillDrawable is GradientDrawable) {
            fillDrawable.setColor(fillColor)
        } else {
            fillDrawable.setColorFilter(fillColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    fun setFillDrawableRes(@DrawableRes res: Int) {
        // Swaps the fill layer; later `setFillColor` calls take the color filter branch unless
        // this drawable is itself a GradientDrawable.
        setDrawableByLayerId(fillLayerId, context.getDrawableCompat2(res))
    }

    init {
        val fill = GradientDrawable().apply {
            setColor(fillColor)
            // The invisible stroke of the same width gives the fill the same stroke geometry as
            // the border layer, so the two shapes line up.
            setStroke(strokeWidth, Color.TRANSPARENT)
            cornerRadius = radius
        }
        val stroke = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            setStroke(strokeWidth, strokeColor)
            cornerRadius = radius
        }

        // Ids are assigned to indexes 0 and 1 before the lookups below. Index 0 is drawn first, so
        // the fill sits under the stroke.
        setId(0, fillLayerId)
        setId(1, strokeLayerId)
        setDrawableByLayerId(fillLayerId, fill)
        setDrawableByLayerId(strokeLayerId, stroke)
    }

    private companion object {
        /**
         * Used only as unique integers for layer ids.
         */
        val fillLayerId = ViewCompat.generateViewId()
        val strokeLayerId = ViewCompat.generateViewId()
    }
}
