/*
 * Sets the bottom sheet's snap points: the peek keeps at least the content height or a minimum
 * peek height, and half-expanded sits just below the middle.
 */
package app.actionmenu

import com.vk.core.ui.bottomsheet.internal.ContentSnapStrategy
import device.DimensionUtils

class SheetPeekBehavior : ContentSnapStrategy() {

    private val minPeekHeight = DimensionUtils.dp(PEEK_HEIGHT)
    private var offset = 0.0f

    override fun computePeekOffset(expandedOffset: Int, parentHeight: Int, parentWidth: Int): Int {
        val offset = parentHeight - expandedOffset
        // With offset outside (0, 1) the peek is 254 dp; for parentHeight 2000 and expandedOffset
        // 1800, content is 200, so the larger 254 dp peek is used.
        val peek = if (this.offset > 0 && this.offset < 1) (parentHeight * this.offset).toInt() else minPeekHeight
        return parentHeight - maxOf(offset, peek)
    }

    override fun computeHalfExpandedOffset(expandedOffset: Int, parentHeight: Int, parentWidth: Int): Int {
        return(parentHeight * 0.5F).toInt() + DimensionUtils.dp(16)
    }

    companion object {
        private const val PEEK_HEIGHT = 254
    }
}
