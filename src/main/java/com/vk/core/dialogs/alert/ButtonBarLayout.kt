/*
 * Lays out dialog buttons in one row and, when stacking is allowed, switches to a vertical stack
 * if the row does not fit. onMeasure makes the decision: it measures once, stacks through
 * applyStackedLayout when the measured width carries the too-small flag, then measures again. When
 * a wider width arrives, it unstacks so the row can be tried again. It also derives a minimum
 * height from the first visible child.
 */
package com.vk.core.dialogs.alert

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import device.dpToPx
import res.IdRes
import dialogres.StyleableIds
import kotlin.math.max
import app.ext.setBottomMargin
import viewext.setLeftMargin
import app.ext.setTopMargin

public class ButtonBarLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var allowStacking = false
    /**
     * Holds the width from the previous measure pass and starts at -1, so the first pass always
     * counts as wider.
     */
    private var lastMeasuredWidth = -1
    private val buttonSpacing = dpToPx(8)

    init {
        val a: TypedArray = context.obtainStyledAttributes(attrs, StyleableIds.ButtonBarLayout)
        try {
            // Stacking is allowed when the attribute is absent, and the typed array is recycled
            // even if reading throws.
            allowStacking = a.getBoolean(StyleableIds.ButtonBarLayout_allowStacking, true)
        } finally {
            a.recycle()
        }
    }

    private fun applyStackedLayout(stacked: Boolean) {
        orientation = if (stacked) VERTICAL else HORIZONTAL
        gravity = if (stacked) Gravity.RIGHT else Gravity.BOTTOM
        val spacer = findViewById<View?>(IdRes.spacer)
        spacer?.visibility = if (stacked) View.GONE else View.INVISIBLE
        val negative = findViewById<Button>(android.R.id.button2)
        negative.setLeftMargin(if (stacked) 0 else buttonSpacing)
        negative.setTopMargin(if (stacked) buttonSpacing else 0)
        negative.setBottomMargin(if (stacked) buttonSpacing else 0)
        // Brings children to front from the second-to-last down to the first, which reverses their
        // order: A, B, C becomes A, C, B and then C, B, A. The opposite switch reverses them back.
        var i = childCount - 2
        while (i >= 0) {
            bringChildToFront(getChildAt(i))
            i--
        }
    }

    private fun isVertical(): Boolean {
        return orientation == VERTICAL
    }

    override fun getMinimumHeight(): Int {
        return max(0, super.getMinimumHeight())
    }

    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode: Int
        var measuredSize = false
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        if (allowStacking) {
            // A width larger than last time may now fit the buttons in one row, so a stacked bar
            // returns to horizontal before measuring.
            if (widthSize > lastMeasuredWidth && isVertical()) {
                applyStackedLayout(false)
            }
            lastMeasuredWidth = widthSize
        }
        val originalWidthMeasureSpec = widthMeasureSpec
        var initialWidthMeasureSpec = widthMeasureSpec
        if (!isVertical()) {
            mode = MeasureSpec.getMode(widthMeasureSpec)
            // An exact width is relaxed to AT_MOST so children can report that they do not fit,
            // and measuredSize forces a second pass with the original spec.
            if (mode == MeasureSpec.EXACTLY) {
                initialWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    widthSize,
                    MeasureSpec.AT_MOST
                )
                measuredSize = true
            }
        }
        super.onMeasure(initialWidthMeasureSpec, heightMeasureSpec)
        // Switch to a vertical stack when the buttons do not fit in one row
        if (allowStacking) {
            if (!isVertical() && getMeasuredWidthAndState() and MEASURED_STATE_MASK == MEASURED_STATE_TOO_SMALL) {
                applyStackedLayout(true)
                measuredSize = true
            }
        }
        if (measuredSize) {
            // Measures again with the original spec, so the final size honours the parent's exact
            // width or the new stacked layout.
            super.onMeasure(originalWidthMeasureSpec, heightMeasureSpec)
        }
        var minHeight = 0
        val firstVisible = (0 until childCount).firstOrNull { getChildAt(it).visibility == View.VISIBLE } ?: -1
        if (firstVisible >= 0) {
            var measuredHeight = 0
            val firstChild = getChildAt(firstVisible)
            val lp = firstChild.getLayoutParams() as LayoutParams
            // For example, a 48px first child with 4px top padding and 8px margins on each side
            // gives 68px before the term added below.
            measuredHeight += firstChild.getMeasuredHeight() + paddingTop + lp.topMargin + lp.bottomMargin
            if (isVertical()) {
                val secondVisible = (firstVisible + 1 until childCount).firstOrNull { getChildAt(it).visibility == View.VISIBLE } ?: -1
                if (secondVisible >= 0) {
                    // When stacked, this adds the second visible child's top padding plus 16dp
                    // scaled by the display density.
                    measuredHeight += getChildAt(secondVisible).getPaddingTop() + (16 * resources.displayMetrics.density).toInt()
                }
            } else {
                measuredHeight += getPaddingBottom()
            }
            minHeight = measuredHeight
        }
        if (ViewCompat.getMinimumHeight(this) != minHeight) {
            setMinimumHeight(minHeight)
        }
    }

    public fun setAllowStacking(allowStacking: Boolean) {
        if (this.allowStacking != allowStacking) {
            this.allowStacking = allowStacking
            // Turning stacking off while stacked restores the row at once, and any change requests
            // a layout so onMeasure decides again.
            if (!this.allowStacking && isVertical()) {
                applyStackedLayout(false)
            }
            requestLayout()
        }
    }

    companion object
}
