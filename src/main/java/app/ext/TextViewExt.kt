/*
 * Small helpers that set a TextView's start drawable, hide the view when its text is empty, set
 * text size in raw pixels, and wrap the view as a TextViewTextObservable.
 */
package app.ext

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import app.valvato.TextChangeEvent
import app.valvato.TextViewTextObservable
import app.valvato.ValueObservable

fun TextView.setStartDrawable(drawable: Drawable?) {
    // The end slot is passed as null, so any existing end drawable is cleared too.
    setCompoundDrawables(this, drawable, null)
}

private fun setCompoundDrawables(
    view: TextView,
    startDrawable: Drawable?,
    endDrawable: Drawable?
) {
    view.setCompoundDrawablesRelativeWithIntrinsicBounds(
        startDrawable,
        null,
        endDrawable,
        null
    )
}

fun TextView.setTextOrHide(text: CharSequence?) {

    // True for both null and "". When hidden, the old text is left in place.
    if (TextUtils.isEmpty(text)) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        this.text = text
    }
}

fun TextView.setTextSizePx(textSizePx: Float) {
    // Pixel units are not scaled by screen density or the user's font scale.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
}

fun TextView.asBindable(): ValueObservable<TextChangeEvent> {
    // Each call creates a new wrapper.
    return TextViewTextObservable(this)
}
