/*
 * Gives a view a rounded-rectangle outline of the given radius; when `flatEdge` is false the
 * outline extends below the view by the radius.
 */
package app.tint

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import kotlin.math.roundToInt

class RoundRectOutlineProvider(
    private val radius: Float,
    private val flatEdge: Boolean = true
) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // Example: radius 16 and height 100 with `flatEdge` false gives an outline bottom of 116,
        // placing the bottom corners below the view.
        val offset = if (flatEdge) 0f else radius
        outline.setRoundRect(0, 0, view.width, (view.height + offset).roundToInt(), radius)
    }
}
