/*
 * A text view that keeps the full text and suffix and rebuilds its shown text whenever they change
 * or its width changes. Only the main text is trimmed, so a suffix that may not be ellipsized
 * always fits.
 */
package com.vk.core.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that cuts its text at the end with an ellipsis. A suffix given to setEllipsizedText
 * stays whole after the cut text unless ellipsizeSuffix lets it be cut too.
 */
class TextViewEllipsizeEnd @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * The untrimmed text, kept so that each new width cuts from the whole text again.
     */
    private var fullText: CharSequence = ""
    private var suffix: CharSequence? = null
    private var ellipsizeSuffix = false

    init {
        ellipsize = TextUtils.TruncateAt.END
    }

    fun setEllipsizedText(text: CharSequence, suffix: CharSequence?, ellipsizeSuffix: Boolean) {
        fullText = text
        this.suffix = suffix
        this.ellipsizeSuffix = ellipsizeSuffix
        applyText(width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Posted so the text is not replaced during the layout pass that reported the new size;
        // height-only changes skip the work.
        if (w != oldw) post { applyText(w) }
    }

    private fun applyText(viewWidth: Int) {
        val end = suffix
        // Room treats all allowed lines as one strip, with maxLines capped at 1000 so a large
        // maxLines cannot overflow the Int product. For example, width 300, padding 10 and 10 and
        // maxLines 2 give 560 px.
        val room = (viewWidth - totalPaddingLeft - totalPaddingRight) * maxLines.coerceAtMost(1000)
        // Before the first layout the width is 0, so room is not positive and the text goes in
        // whole until onSizeChanged applies it again.
        if (end.isNullOrEmpty() || ellipsizeSuffix || room <= 0) {
            text = if (end.isNullOrEmpty()) fullText else TextUtils.concat(fullText, end)
            return
        }
        // The suffix width is taken off first: with room 560 and a suffix measuring 60 px, the
        // main text is cut to fit 500 px before the suffix is appended.
        val cut = TextUtils.ellipsize(fullText, paint, room - paint.measureText(end, 0, end.length), TextUtils.TruncateAt.END)
        text = TextUtils.concat(cut, end)
    }
}
