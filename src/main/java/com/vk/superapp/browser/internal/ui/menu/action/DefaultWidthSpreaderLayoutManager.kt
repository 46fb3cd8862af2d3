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
internal class DefaultWidthSpreaderLayoutManager protected constructor() : LinearLayoutManager(null) {

    // Gives every item an equal share of the space along the current orientation.
    private fun applyEqualSpreading(params: RecyclerView.LayoutParams): RecyclerView.LayoutParams {
        when (m2()) {
            HORIZONTAL -> {
                // Available width minus both paddings, divided by the count from Y(); for example
                // 300 px over 4 items gives 75 px each, rounded to the nearest pixel.
                val width = o0() - f0() - e0()
                val spreadingWidth = width / Y().toDouble()
                params.width = spreadingWidth.roundToInt()
            }

            VERTICAL -> {
                // Same split along the height when vertical; with a count of zero the division
                // yields infinity or NaN.
                val height = W() - d0() - g0()
                val spreadingHeight = height / Y().toDouble()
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
    override fun k(): Boolean = false

    override fun l(): Boolean = false
}
