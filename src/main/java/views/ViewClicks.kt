/*
 * Two view helpers: a debounced click listener, and a logo taken from the theme.
 */
package views

import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import app.ext.RecyclerDecorationUtils
import res.AttrIds

/**
 * Sets a click listener that ignores clicks coming within [intervalMs] of the last one it let
 * through.
 */
fun View.clickWithDebounce(intervalMs: Long = 400L, action: (View) -> Unit) {
    // The last time lives in this call's closure and starts at 0. With 400 ms, clicks at 1000 and
    // 1300 run the action once, and a click at 1400 runs it again.
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= intervalMs) {
            lastClick = now
            action(it)
        }
    }
}

/**
 * Shows the theme's logo (attribute logo); the view is hidden when the theme has none.
 */
fun ImageView.setupLogo() {
    val logo = RecyclerDecorationUtils.getAttribute(context, AttrIds.logo)
    setImageDrawable(logo)
    // With no logo, GONE also frees the view's space.
    visibility = if (logo != null) View.VISIBLE else View.GONE
}
