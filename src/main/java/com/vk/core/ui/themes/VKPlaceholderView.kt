/*
 * A FrameLayout slot whose replaceWith swaps its content for one view that fills it, first
 * detaching that view from any other parent.
 */
package com.vk.core.ui.themes

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * Slot in a layout that a view made in code (an avatar or image loader's view) takes over.
 */
class VKPlaceholderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Shows [view] in this slot, filling it, in place of what it showed before.
     */
    fun replaceWith(view: View) {
        // Drops the previous content; if view is already this slot's child it is removed here too
        // and then added back.
        removeAllViews()
        (view.parent as? android.view.ViewGroup)?.removeView(view)
        // Adding a view that still has a parent makes addView throw IllegalStateException, hence
        // the detach just before.
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
