/*
 * Helpers that change the window flags and decor-view system UI flags for the status and
 * navigation bars. Each helper writes only when the value would differ and returns whether
 * anything changed. Callers use that result to decide whether to request a new layout, and the
 * public setters combine several private steps with a logical OR of their results.
 */
package app.statusbar

import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt

internal object WindowFlagsUtil {
    /**
     * Example: enabling a flag that is already set computes the same visibility value, so nothing
     * is written and false is returned.
     */
    private fun setSystemUiFlag(view: View, flag: Int, enabled: Boolean): Boolean {
        var visibility = view.systemUiVisibility
        visibility = if (enabled) visibility or flag else visibility and flag.inv()

        if (view.systemUiVisibility != visibility) {
            view.systemUiVisibility = visibility
            return true
        }

        return false
    }

    /**
     * The flag is added only if its bit is absent from the current window attributes, which keeps
     * repeated calls reporting no change.
     */
    private fun addWindowFlag(window: Window, flag: Int): Boolean {
        if ((window.attributes.flags and flag) == 0) {
            window.addFlags(flag)
            return true
        }

        return false
    }

    /**
     * The flag is cleared only if its bit is present. Otherwise the call returns false without
     * touching the window.
     */
    private fun clearWindowFlag(window: Window, flag: Int): Boolean {
        if ((window.attributes.flags and flag) != 0) {
            window.clearFlags(flag)
            return true
        }

        return false
    }

    /**
     * Enabling clears translucent status, makes sure the window draws bar backgrounds, and sets
     * the light-status flag. Disabling only clears the light-status flag and leaves both window
     * flags as they are.
     */
    fun setLightStatusBar(window: Window, enabled: Boolean): Boolean {
        var changed = false
        if (enabled) {
            if (clearWindowFlag(window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)) {
                changed = true
            }
            if (addWindowFlag(window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)) {
                changed = true
            }

            if (setSystemUiFlag(window.decorView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, true)) {
                changed = true
            }
        } else {
            if (setSystemUiFlag(window.decorView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, false)) {
                changed = true
            }
        }

        return changed
    }

    /**
     * This mirrors setLightStatusBar for the navigation bar, using the translucent-navigation flag
     * and the light-navigation flag.
     */
    fun setLightNavigationBar(window: Window, enabled: Boolean): Boolean {
        var changed = false
        if (enabled) {
            if (clearWindowFlag(window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)) {
                changed = true
            }
            if (addWindowFlag(window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)) {
                changed = true
            }

            if (setSystemUiFlag(window.decorView, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, true)) {
                changed = true
            }
        } else {
            if (setSystemUiFlag(window.decorView, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, false)) {
                changed = true
            }
        }

        return changed
    }

    /**
     * Layout-fullscreen is set so content can extend under the status bar, and then the bar
     * background flags are prepared before the color is written.
     */
    fun setStatusBarColor(window: Window, @ColorInt color: Int, lightStatusBar: Boolean): Boolean {
        var changed = false
        if (setSystemUiFlag(window.decorView, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, true)) {
            changed = true
        }
        if (clearWindowFlag(window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)) {
            changed = true
        }
        if (addWindowFlag(window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)) {
            changed = true
        }
        // The color is always written but never counts as a change, so a color-only update returns
        // false.
        window.statusBarColor = color
        if (setLightStatusBar(window, lightStatusBar)) {
            changed = true
        }

        return changed
    }
}
