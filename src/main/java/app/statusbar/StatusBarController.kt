package app.statusbar

import android.graphics.Color
import androidx.annotation.ColorInt
import config.StatusBarConfig
import device.ColorTools
import java.util.Locale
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
         * Returns "light" or "dark". Transparent follows the app theme, and any other colour uses
         * luminance, so with 0.2 luminance the result is "light".
         */
        fun getStyleForColor(color: Int): String {
            if (color == Color.TRANSPARENT) {
                return if (ServiceLocator.themeProvider().isDarkTheme()) "light" else "dark"
            }

            return if (ColorTools.luminance(color) < 0.75f) "light" else "dark"
        }

        @ColorInt
        fun parseColor(color: String): Int {
            return Color.parseColor(normalizeHex(color))
        }

        // Short RGB / RGBA forms, with or without '#', are expanded to full length
        private fun normalizeHex(color: String): String {
            var hex = color
            val start = if (color[0] == '#') 1 else 0
            // Length counts the '#', so a prefixed short form is 4 or 5 characters long.
            val isShort = if (start == 1) color.length == 4 || color.length == 5 else color.length == 3 || color.length == 4
            if (isShort) {
                val sb = StringBuilder()
                for (i in start until color.length) {
                    sb.append(color[i])
                    sb.append(color[i])
                }
                // The alpha digit comes last in the short form and first in the long one.
                if (sb.length == 8) sb.insert(0, sb.substring(6)).setLength(8)
                hex = "#$sb"
            }
            return hex.uppercase(Locale.ROOT)
        }
    }
}
