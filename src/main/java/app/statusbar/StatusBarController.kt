/*
 * Declares the status bar controller contract and its listener. Its companion picks a "light" or
 * "dark" style string from a color, asking the theme provider when the color is transparent, and
 * forwards color string parsing to app.resolver.
 */
package app.statusbar

import android.graphics.Color
import androidx.annotation.ColorInt
import config.StatusBarConfig
import device.ColorTools
import superapp.bridge.ServiceLocator

interface StatusBarController {
    fun setStyle(style: String)

    fun setListener(listener: StatusBarListener)

    fun hasCustomStyle(): Boolean

    fun applyColorAppearance(color: Int)

    fun reset()

    fun apply(config: StatusBarConfig, isStatusConfig: Boolean)

    fun isFragmentBased(): Boolean

    interface StatusBarListener {
        fun onApplied(config: StatusBarConfig, isStatusConfig: Boolean)
    }

    companion object StyleHelper {
        /**
         * For a transparent color the choice depends on the theme: a dark theme gives "light".
         * Otherwise a luminance below 0.75 gives "light", so 0.5 gives "light" and 0.9 gives
         * "dark".
         */
        fun getStyleForColor(color: Int): String {
            if (color == Color.TRANSPARENT) {
                return if (ServiceLocator.themeProvider().isDarkTheme()) "light" else "dark"
            }

            return if (ColorTools.luminance(color) < 0.75f) "light" else "dark"
        }

        /** Short RGB / RGBA forms, with or without '#', are expanded to full length first. */
        @ColorInt
        fun parseColor(color: String): Int = app.resolver.parseColor(color)
    }
}
