/*
 * Picks light or dark system-bar styling from a colour's relative luminance, with one cutoff for
 * both bars.
 */
package device

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

/**
 * Colour checks for the system bars: light bars (dark icons) go with light colours.
 */
object ColorTools {

    private const val LIGHT_LUMINANCE = 0.5

    fun luminance(@ColorInt color: Int): Float = ColorUtils.calculateLuminance(color).toFloat()

    /**
     * The cutoff is inclusive, so luminance of exactly 0.5 counts as light; Int.isLight needs more
     * than 0.5.
     */
    fun useLightStatusBar(@ColorInt color: Int): Boolean = luminance(color) >= LIGHT_LUMINANCE

    fun useLightNavigationBar(@ColorInt color: Int): Boolean = luminance(color) >= LIGHT_LUMINANCE
}
