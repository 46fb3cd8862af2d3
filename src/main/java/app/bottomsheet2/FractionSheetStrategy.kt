/*
 * Positions a bottom sheet from two heights. The content height is top - left. The peek offset is
 * top minus a final height: that height is raised to a minimum peek height when the content is
 * shorter, and becomes the full top once the content passes 90% of top. Only that tall content
 * gets a half-expanded stop.
 */
package app.bottomsheet2

import com.vk.core.ui.bottomsheet.internal.ContentSnapStrategy
import device.dp

class FractionSheetStrategy(private val skippable: Boolean = true) : ContentSnapStrategy() {

    private companion object Defaults {
        private val defaultPeekHeight = 254.dp

        private const val maxHeightRatio = 0.9f

        private const val defaultRatio = 0.777f
    }

    private var peekRatio = 0f
    private var fixedHeight = 0
    private var expandedRatio = Defaults.defaultRatio

    override fun shouldSkipCollapsed() = skippable

    override fun computePeekOffset(left: Int, top: Int, availableHeight: Int): Int {
        val contentHeight = top - left

        // a ratio outside (0, 1) falls back to the default peek height
        val peekHeight = if (peekRatio > 0 && peekRatio < 1) {
            (top * peekRatio).toInt()
        } else {
            defaultPeekHeight
        }

        // Example with top 1000 and left 200: the content is 800, which is within 0.9 * 1000, so
        // the offset is 200. With left 50, the content is 950, which is above 900, so the height
        // becomes 1000 and the offset is 0.
        val finalHeight = when {
            fixedHeight > 0 -> fixedHeight
            contentHeight < peekHeight -> peekHeight
            contentHeight > top * Defaults.maxHeightRatio -> top
            else -> contentHeight
        }

        return top - finalHeight
    }

    override fun computeHalfExpandedOffset(left: Int, top: Int, availableHeight: Int): Int {
        return if (top - left > top * Defaults.maxHeightRatio) {
            (top * expandedRatio).toInt()
        } else {
            0
        }
    }
}
