/*
 * A base character style for links that holds a URL and a click listener; subclasses decide what a
 * click and a long click do. When drawn, it changes only the paint's color and typeface, and only
 * those that were set. The color comes from a resource through setColorRes and stays null until
 * then, so shouldApplyColor guards every read of it.
 */
package ui

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.CharacterStyle
import util.ContextResourceUtils

abstract class ClickableLinkSpan(val url: String?, protected val linkClickListener: OnLinkClickListener) : CharacterStyle(), Cloneable {
    interface OnLinkClickListener {
        fun onLinkClick(url: String?)
    }

    private var color: Int? = null
    private var typeface: Typeface? = null
    val isUnderlined = true

    /**
     * Throws if setColorRes was never called; shouldApplyColor is false in that case.
     */
    fun getColor() = color!!
    val shouldApplyColor: Boolean
        get() = color != null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    abstract fun onClick(ctx: Context?)
    abstract fun onLongClick(ctx: Context?)

    fun setColorRes(ctx: Context?, colorRes: Int) {
        color = ContextResourceUtils.getColor(ctx!!, colorRes)
    }

    fun setTypeface(typeface: Typeface?) {
        this.typeface = typeface
    }

    public override fun updateDrawState(tp: TextPaint) {
        // Any style that was not set leaves the paint as it is, so the text keeps the view's own
        // color or typeface.
        if (shouldApplyColor) {
            tp.color = getColor()
        }
        if (typeface != null) {
            tp.typeface = typeface
        }
    }

    companion object {
    }
}
