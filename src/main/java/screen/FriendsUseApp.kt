package screen

import android.content.Context

/**
 * Size of the display.
 */
object FriendsUseApp {

    /** Height of the display in pixels. */
    fun getDisplayHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
