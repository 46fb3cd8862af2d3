/*
 * The builder collects a view, a timeout and a corner radius. show paints a white background on
 * the view, pins a full-width PopupWindow to the bottom of the window and schedules the timed
 * dismiss.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.PopupWindow

/**
 * A notification sheet shown at the bottom of a window over its content, with rounded top
 * corners, that hides itself after its timeout (0: stays until dismissed).
 */
class BottomSheet private constructor(
    private val contentView: View?,
    private val timeoutMs: Long,
    private val cornerRadius: Int
) {
    private var popup: PopupWindow? = null

    fun show(window: Window): BottomSheet {
        // With no content view, show does nothing and returns the sheet.
        val view = contentView ?: return this
        view.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            val r = cornerRadius.toFloat()
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left.
            // Radius 16 thus gives [16,16,16,16,0,0,0,0]: rounded top, square bottom.
            cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
        }
        val anchor = window.decorView
        popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
            it.showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        }
        // The delayed dismiss is posted on the decor view; after a manual dismiss it does nothing,
        // since popup is then null.
        if (timeoutMs > 0) anchor.postDelayed({ dismiss() }, timeoutMs)
        return this
    }

    fun dismiss() {
        popup?.dismiss()
        popup = null
    }

    class Builder(private val context: Context) {
        /**
         * Defaults: no view, timeout 0 (never hides by itself) and square corners.
         */
        private var view: View? = null
        private var timeoutMs = 0L
        private var cornerRadius = 0

        fun setView(view: View?) = apply { this.view = view }

        fun setTimeout(timeoutMs: Long) = apply { this.timeoutMs = timeoutMs }

        fun setCornerRadius(radius: Int) = apply { cornerRadius = radius }

        fun build(): BottomSheet = BottomSheet(view, timeoutMs, cornerRadius)
    }
}
