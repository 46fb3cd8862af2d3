/*
 * Tints a drawable in place; calling mutate first keeps the filter off other drawables sharing its
 * state.
 */
package app.ext

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

@Suppress("NOTHING_TO_INLINE")
inline fun Drawable.tint(
    @ColorInt color: Int,
    mode: PorterDuff.Mode = PorterDuff.Mode.SRC_IN
): Drawable {
    mutate()
    colorFilter = PorterDuffColorFilter(color, mode)

    return this
}
