/*
 * Visibility shorthands on View. Most forward to other extensions under a second name, while gone
 * sets GONE directly.
 */
package app.ext

import android.view.View

fun View.gone() {
    this.visibility = View.GONE
}

fun View.setGone() = gone()

fun View.visible() = show()

fun View.setVisible() = show()

fun View.invisible() = makeInvisible()

fun View.setInvisible() = makeInvisible()

fun View.setVisibleOrGone(visible: Boolean) = setVisible(visible)

fun View?.isVisible(): Boolean = isViewVisible()

fun View.hideView() = hide()

fun View.showView() = show()
