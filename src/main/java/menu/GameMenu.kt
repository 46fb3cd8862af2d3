/*
 * Contract for the action menu sheet: showing it, dismissing it, and setting its bottom-sheet
 * behaviour flags.
 */
package menu

import android.content.Context

/**
 * The mini-app action menu as the browser drives it: shown and dismissed, with the app's
 * favourite, badges, notifications, recommended and added-to-profile states pushed in.
 */
interface GameMenu {
    fun show(context: Context, tag: String, integer: Int?)
    fun dismiss()
    fun setHideable(value: Boolean)
    /**
     * Unlike the other setters, this one takes a nullable Boolean.
     */
    fun setCancelable(value: Boolean?)
    fun setDraggable(value: Boolean)
    fun setSkipCollapsed(value: Boolean)
    fun setFitToContents(value: Boolean)
}
