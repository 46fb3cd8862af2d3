/*
 * The defaults read the view's current paddings, so only the named sides change.
 */
package views

import android.view.View

/** Sets the given paddings and keeps the others. */
fun View.updatePaddings(
    left: Int = paddingLeft,
    top: Int = paddingTop,
    right: Int = paddingRight,
    bottom: Int = paddingBottom
) {
    setPadding(left, top, right, bottom)
}
