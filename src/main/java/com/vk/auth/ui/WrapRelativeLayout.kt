/*
 * A RelativeLayout whose suggested minimum size is only its own minimum width and height, leaving
 * out the background drawable's minimum size that View otherwise includes.
 */
package com.vk.auth.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

internal class WrapRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    override fun getSuggestedMinimumWidth(): Int {
        return minimumWidth
    }

    override fun getSuggestedMinimumHeight(): Int {
        return minimumHeight
    }
}
