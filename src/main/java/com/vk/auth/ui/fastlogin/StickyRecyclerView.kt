/*
 * A horizontal RecyclerView with a LinearSnapHelper that centres one item when scrolling stops. At
 * rest it finds the snapped view, maps it to an adapter position and tells the listener only when
 * that position has changed.
 */
package com.vk.auth.ui.fastlogin

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Horizontal list that snaps one item to its centre and reports which position it snapped to.
 */
class StickyRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface OnSnapPositionChangeListener {
        fun onSnapPositionChanged(position: Int)
    }

    private val snapHelper = LinearSnapHelper()
    private var listener: OnSnapPositionChangeListener? = null
    /**
     * Starts at NO_POSITION, so the first snap is always reported; later, a snap back to the same
     * item reports nothing.
     */
    private var snapPosition = NO_POSITION

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        snapHelper.attachToRecyclerView(this)
    }

    fun setOnSnapPositionChangeListener(listener: OnSnapPositionChangeListener?) {
        this.listener = listener
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        // Only a finished scroll counts, so positions passed during a fling are not reported.
        if (state != SCROLL_STATE_IDLE) return
        // No layout manager, or no view to snap to (an empty adapter, say), ends the check without
        // a report.
        val snapView = layoutManager?.let { snapHelper.findSnapView(it) } ?: return
        val position = getChildAdapterPosition(snapView)
        // NO_POSITION means the view is not bound to adapter data, e.g. during a data change, and
        // is skipped.
        if (position != NO_POSITION && position != snapPosition) {
            snapPosition = position
            listener?.onSnapPositionChanged(position)
        }
    }
}
