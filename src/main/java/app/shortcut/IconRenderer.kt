/*
 * Turns a drawable resource into a square 24dp ARGB bitmap, optionally tinted with one colour in
 * SRC_IN mode. It returns null when the resource cannot be loaded or has no positive intrinsic
 * size.
 */
package app.shortcut

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import app.ext.getDrawableCompat2
import device.DimensionUtils

object IconRenderer {
    fun renderIconBitmap(context: Context, iconResId: Int, colorFilter: Int): Bitmap? {
        val drawable = context.getDrawableCompat2(iconResId)
        if (drawable != null) {
            // A colorFilter of 0 means no tint.
            if (colorFilter != 0) {
                val mode = PorterDuff.Mode.SRC_IN
                // Mutating first keeps the tint from spreading to other drawables that share the
                // same cached state.
                drawable.mutate()
                drawable.setColorFilter(
                    PorterDuffColorFilter(
                        colorFilter,
                        mode
                    )
                )
            }
            // Drawables without an intrinsic size, such as plain colour drawables that report -1,
            // are not drawn.
            if (drawable.intrinsicHeight > 0 && drawable.intrinsicWidth > 0) {
                val targetSize = DimensionUtils.dp(24)
                val bitmap = Bitmap.createBitmap(
                    targetSize,
                    targetSize,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                val bounds = drawable.bounds
                try {
                    // The drawable is stretched to fill the whole square, whatever its aspect
                    // ratio.
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                    return bitmap
                } finally {
                    // The bounds are restored even if drawing throws, so other users of this
                    // drawable keep their layout.
                    drawable.bounds = bounds
                }
            }
        }
        return null
    }
}
