/*
 * A LinearLayout whose alpha a sheet can drive through appearanceAlpha. It fades in with fade and
 * is laid out or redrawn on demand.
 */
package app.menu

import android.content.Context
import android.widget.LinearLayout

/**
 * The menu row under a sliding sheet: its alpha follows the sheet (appearanceAlpha) once it has
 * faded in.
 */
class MenuView(context: Context) : LinearLayout(context) {

    var appearanceAlpha: Float
        get() = alpha
        set(value) {
            alpha = value
        }

    /** Fades the menu in from transparent, then runs [onEnd]. */
    fun fade(onEnd: () -> Unit) {
        // Starts from fully transparent even if the view is already visible, so the fade always
        // runs from 0 to 1.
        alpha = 0f
        animate().alpha(1f).withEndAction(onEnd).start()
    }

    /** Lays the menu out again for its current items. */
    fun update() = requestLayout()

    /** Redraws the menu. */
    fun refresh() = invalidate()
}
