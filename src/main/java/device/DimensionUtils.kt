/*
 * Converts dp to pixels with the system Resources density and answers layout questions from a
 * Context's configuration. The Int results round to the nearest pixel, while dpFloat keeps the
 * fraction. The system density does not reflect a density override set on a particular Context.
 */
package device

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import kotlin.math.roundToInt

/**
 * Screen sizes and dp conversions, by the density of the device's display.
 */
object DimensionUtils {

    /**
     * Read on every call, so nothing is cached between calls.
     */
    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    /**
     * Rounds to the nearest pixel: at density 2.625, 10 dp is 26.25 and gives 26 px.
     */
    @JvmStatic
    fun dp(dp: Int): Int = (dp * density).roundToInt()

    @JvmStatic
    fun dp(dp: Float): Int = (dp * density).roundToInt()

    @JvmStatic
    fun dpToPx(dp: Int): Int = dp(dp)

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * density).roundToInt()

    /**
     * No rounding: 10f at density 2.625 stays 26.25f.
     */
    @JvmStatic
    fun dpFloat(dp: Float): Float = dp * density

    /** A 0..1 fraction as an alpha channel value 0..255. */
    @JvmStatic
    fun toAlpha(fraction: Float): Int = (fraction * 255).roundToInt().coerceIn(0, 255)

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** A screen whose smaller side is at least 600 dp. */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun isLargeScreen(context: Context): Boolean {
        // The mask keeps only the size bits of screenLayout. The size constants run from small to
        // xlarge in increasing order, so both large and xlarge pass the check below.
        val size = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    @JvmStatic
    fun setKeepScreenOn(activity: Activity, keepOn: Boolean) {
        if (keepOn) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /** The full size of the display in pixels, system bars included. */
    @JvmStatic
    fun getPhysicalDisplaySize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // From API 30, WindowMetrics takes the place of getRealSize. Both give the whole display,
        // system bars included.
        return if (Build.VERSION.SDK_INT >= 30) {
            val bounds = wm.maximumWindowMetrics.bounds
            Point(bounds.width(), bounds.height())
        } else {
            // getRealSize fills the given Point in place.
            Point().also { @Suppress("DEPRECATION") wm.defaultDisplay.getRealSize(it) }
        }
    }
}
