/*
 * Kotlin shorthands over DimensionUtils. The Int forms round to whole pixels and the Float forms
 * keep fractions; all of them use the system display metrics.
 */
package device

import android.content.res.Resources

/** Pixels for this many dp. */
val Int.dp: Int
    get() = DimensionUtils.dp(this)

fun Int.dp(): Int = DimensionUtils.dp(this)

/**
 * Unlike Int.dp, this returns a Float: 1.5f.dp at density 2 is 3.0f.
 */
val Float.dp: Float
    get() = DimensionUtils.dpFloat(this)

fun Float.dpf(): Float = DimensionUtils.dpFloat(this)

fun Float.toPixels(): Float = DimensionUtils.dpFloat(this)

fun dpToPx(dp: Int): Int = DimensionUtils.dpToPx(dp)

fun dpToPx(dp: Float): Int = DimensionUtils.dpToPx(dp)

/** Width of the screen in pixels. */
fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
