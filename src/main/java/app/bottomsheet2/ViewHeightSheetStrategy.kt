/*
 * Peeks the sheet at exactly the height of the given view, so the peek offset is top minus that
 * height. The half-expanded offset stays 0.
 */
package app.bottomsheet2

import android.view.View
import com.vk.core.ui.bottomsheet.internal.ContentSnapStrategy

class ViewHeightSheetStrategy(private val view: View) : ContentSnapStrategy() {

    override fun computePeekOffset(left: Int, top: Int, availableHeight: Int): Int {
        // A measured height of 0 triggers a measure pass here. If the view still measures 0, the
        // offset equals top.
        val measuredHeight = view.measuredHeight.takeIf { it != 0 }
            ?: run {
                // measure with unspecified width and height
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                view.measuredHeight
            }
        return top - measuredHeight
    }

    override fun computeHalfExpandedOffset(left: Int, top: Int, availableHeight: Int) = 0
}
