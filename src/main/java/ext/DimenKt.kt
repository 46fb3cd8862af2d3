/*
 * A dimension resource in pixels, rounded, with any nonzero size kept at least one pixel.
 */
package ext

import android.content.Context
import androidx.annotation.DimenRes

fun Context.getDimenPixelSize(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)
