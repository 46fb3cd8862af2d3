/*
 * Reads and changes Activity window state. isTranslucent is true when the translucent status or
 * navigation flag is set, or the decor background is a ColorDrawable with alpha below 255;
 * setFullscreen adds or clears FLAG_FULLSCREEN.
 */
package app.browser

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.WindowManager

object WindowHelper {

    /**
     * @return true if activity is transparent, false otherwise
     */
    fun isTranslucent(activity: Activity): Boolean {
        val windowFlags = activity.window.attributes.flags
        // Infix and binds tighter than ==, so each flag is masked before comparing; flags with
        // only FLAG_TRANSLUCENT_NAVIGATION fail the first test and pass the second. A null
        // background fails the is check.
        return windowFlags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                || windowFlags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION == WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                || activity.window.decorView.background.let { it is ColorDrawable && it.alpha < 255 }
    }

    fun setFullscreen(activity: Activity, fullscreen: Boolean) {
        val window = activity.window
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}
