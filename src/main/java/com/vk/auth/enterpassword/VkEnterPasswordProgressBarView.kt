/*
 * Shows password strength as a horizontal bar above a line of text. setComplexity sets the text,
 * the fill and the bar's tint together, while each of the other setters changes one part.
 */
package com.vk.auth.enterpassword

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The password complexity bar: a line of text over a bar filled to a percentage in a colour.
 */
class VkEnterPasswordProgressBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val textView = TextView(context)
    /**
     * A max of 100 makes setProgress a percentage: 40 fills two fifths of the bar.
     */
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }

    init {
        orientation = VERTICAL
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setText(text: CharSequence) {
        textView.text = text
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    fun setProgress(percentage: Int) {
        progressBar.progress = percentage
    }

    fun setComplexity(ssb: CharSequence, percentage: Int, color: Int) {
        setText(ssb)
        setProgress(percentage)
        // The tint replaces the bar's theme colour and stays until the next setComplexity call.
        progressBar.progressTintList = ColorStateList.valueOf(color)
    }
}
