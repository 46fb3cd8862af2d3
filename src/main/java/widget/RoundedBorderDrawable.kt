/*
 * Stacks a filled rounded background under a rounded border with a transparent fill, both with the
 * same stroke width and radius. The background's transparent stroke keeps its outline identical to
 * the border's.
 */
package widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import androidx.core.view.ViewCompat

class RoundedBorderDrawable(
    color: Int,
    stroke: Int,
    context: Context,
    strokeColor: Int,
    cornerRadius: Float
) : LayerDrawable(
    arrayOf(
        ShapeDrawable(),
        ShapeDrawable()
    )
) {

    companion object {
        /**
         * Generated once per process, so every instance shares the same two ids.
         */
        private val LAYER_ID_BACKGROUND = ViewCompat.generateViewId()
        private val LAYER_ID_BORDER = ViewCompat.generateViewId()
    }

    init {
        val backgroundLayer = GradientDrawable().apply {
            setColor(color)
            setStroke(stroke, Color.TRANSPARENT)
            setCornerRadius(cornerRadius)
        }

        val borderLayer = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            setStroke(stroke, strokeColor)
            setCornerRadius(cornerRadius)
        }

        // The placeholder layers get their ids first so that setDrawableByLayerId can replace
        // them.
        setId(0, LAYER_ID_BACKGROUND)
        setId(1, LAYER_ID_BORDER)

        setDrawableByLayerId(LAYER_ID_BACKGROUND, backgroundLayer)
        setDrawableByLayerId(LAYER_ID_BORDER, borderLayer)
    }
}
