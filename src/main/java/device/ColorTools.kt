package device

import androidx.core.graphics.ColorUtils

/**
 * Whether a bar colour is light enough for dark system icons.
 */
object ColorTools {

    private const val LIGHT_LUMINANCE = 0.75f

    @JvmStatic
    fun luminance(color: Int): Float = ColorUtils.calculateLuminance(color).toFloat()

    /** True when the status bar over [color] needs dark icons. */
    @JvmStatic
    fun useLightStatusBar(color: Int): Boolean = luminance(color) >= LIGHT_LUMINANCE

    /** True when the navigation bar over [color] needs dark icons. */
    @JvmStatic
    fun useLightNavigationBar(color: Int): Boolean = luminance(color) >= LIGHT_LUMINANCE
}
