/*
 * Text view built on an app-themed context that reads android:textColor as a resource id when
 * constructed and applies it through getCompatColor; setTextColorStateList resolves any color
 * resource the same way.
 */
package com.vk.auth.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.ext.getCompatColor
import widget.withAppTheme

open class VkAuthTextView @JvmOverloads constructor(
    ctx: Context,
    set: AttributeSet? = null,
    defStyle: Int = android.R.attr.textViewStyle
) : AppCompatTextView(ctx.withAppTheme(), set, defStyle) {

    private var textColorResId = 0

    init {
        val a = context.obtainStyledAttributes(set, intArrayOf(android.R.attr.textColor))
        try {
            if (set != null) textColorResId = a.getResourceId(0, 0)
            // Any failure while resolving the color is swallowed so construction never throws, and
            // the finally block still recycles the array.
            applyTextColorResource()
        } catch (ignored: Throwable) {
        } finally {
            a.recycle()
        }
    }

    private fun applyTextColorResource() {
        if (textColorResId != 0) setTextColor(context.getCompatColor(textColorResId))
    }

    fun setTextColorStateList(resId: Int) {
        setTextColor(context.getCompatColor(resId))
    }
}
