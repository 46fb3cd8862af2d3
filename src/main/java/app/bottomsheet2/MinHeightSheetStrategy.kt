/*
 * Returns -1 as the peek offset. The half-expanded offset is heightRatio of top plus 16dp, raised
 * to minHeight when it is smaller.
 */
package app.bottomsheet2

import com.vk.core.ui.bottomsheet.internal.ContentSnapStrategy
import device.dp
import kotlin.math.max

class MinHeightSheetStrategy(
    private val heightRatio: Float = .5f,
    private val minHeight: Int = 0,
) : ContentSnapStrategy() {

    override fun computePeekOffset(left: Int, top: Int, availableHeight: Int) = -1

    override fun computeHalfExpandedOffset(left: Int, top: Int, availableHeight: Int): Int {
        // With top 1000 and the default ratio, this is 500 plus 16dp.
        val height = (top * heightRatio).toInt() + 16.dp
        return max(height, if (height > minHeight) height else minHeight)
    }
}
