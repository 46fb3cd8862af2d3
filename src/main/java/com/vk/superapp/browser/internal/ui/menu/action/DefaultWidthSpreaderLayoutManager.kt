package com.vk.superapp.browser.internal.ui.menu.action

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * A LinearLayoutManager that sizes each child to an equal share of the available length.
 */
internal class DefaultWidthSpreaderLayoutManager() : LinearLayoutManager(null) {

    // Gives every item an equal share of the space along the current orientation.
    private fun applyEqualSpreading(params: RecyclerView.LayoutParams): RecyclerView.LayoutParams {
        when (orientation) {
            HORIZONTAL -> {
                // Available width minus both paddings, divided by the count from itemCount; for example
                // 300 px over 4 items gives 75 px each, rounded to the nearest pixel.
                val width = width - paddingLeft - paddingRight
                val spreadingWidth = width / itemCount.toDouble()
                params.width = spreadingWidth.roundToInt()
            }

            VERTICAL -> {
                // Same split along the height when vertical; with a count of zero the division
                // yields infinity or NaN.
                val height = height - paddingTop - paddingBottom
                val spreadingHeight = height / itemCount.toDouble()
                params.height = spreadingHeight.roundToInt()
            }
        }

        return params
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        val result = super.generateDefaultLayoutParams()
        return applyEqualSpreading(result)
    }

    override fun generateLayoutParams(context: Context?, attrs: AttributeSet?): RecyclerView.LayoutParams {
        val result = super.generateLayoutParams(context, attrs)
        return applyEqualSpreading(result)
    }

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams?): RecyclerView.LayoutParams {
        val result = super.generateLayoutParams(lp)
        return applyEqualSpreading(result)
    }

    /**
     * Both overrides return false, which disables these two capabilities.
     */
    override fun canScrollHorizontally(): Boolean = false

    override fun canScrollVertically(): Boolean = false
}
