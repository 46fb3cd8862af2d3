/*
 * A button made of a frame that holds a centred label and a 24 dp spinner. The label comes from
 * the android:text attribute at inflation. setLoading swaps the label for the spinner and blocks
 * clicks, and setEnabled also passes the enabled state to the label.
 */
package com.vk.auth.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.pnikosis.materialishprogress.ProgressWheel
import device.dpToPx

/**
 * Button whose label gives way to a spinner while its action is loading.
 */
class VkLoadingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val textView = TextView(context)
    private val progress = ProgressWheel(context)

    var text: CharSequence?
        get() = textView.text
        set(value) {
            textView.text = value
        }

    fun setText(text: String) { this.text = text }

    init {
        // Reads android:text from the XML attributes; the typed array is recycled even if the read
        // throws.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        try {
            textView.text = a.getText(0)
        } finally {
            a.recycle()
        }
        setBackgroundResource(android.R.drawable.btn_default)
        isClickable = true
        isFocusable = true
        textView.gravity = Gravity.CENTER
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        progress.visibility = View.GONE
        addView(progress, LayoutParams(dpToPx(24), dpToPx(24), Gravity.CENTER))
    }

    /**
     * While loading the label is hidden, the spinner turns and clicks are ignored.
     */
    fun setLoading(loading: Boolean) {
        // INVISIBLE rather than GONE keeps the label's space, so the frame keeps its measured size
        // while the spinner shows.
        textView.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        if (loading) progress.spin() else progress.stopSpinning()
        // Clicks are blocked through clickability rather than enabled state, so the button does
        // not take its disabled look while loading.
        isClickable = !loading
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The label gets the same enabled state, so its state-dependent look matches the button's.
        textView.isEnabled = enabled
    }
}
