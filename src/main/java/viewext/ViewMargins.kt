/*
 * Reassigning layoutParams after the change makes the view lay out again; an equal margin skips
 * that work.
 */
package viewext

import android.view.View
import android.view.ViewGroup

/**
 * Views without MarginLayoutParams are left unchanged.
 */
fun View.setLeftMargin(leftMargin: Int) {
    val params = layoutParams
    if (params is ViewGroup.MarginLayoutParams && params.leftMargin != leftMargin) {
        params.leftMargin = leftMargin
        layoutParams = params
    }
}
