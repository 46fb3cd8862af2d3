/*
 * Both calls only set the view's visibility and do nothing when the view is null; repeating a call
 * changes nothing.
 */
package stateview

import android.view.View

/**
 * Shows and hides a state view.
 */
class StateController(private val view: View?) {

    fun show() {
        view?.visibility = View.VISIBLE
    }

    /** Hides the view; [gone] takes it out of the layout as well. */
    fun hide(gone: Boolean) {
        view?.visibility = if (gone) View.GONE else View.INVISIBLE
    }
}
