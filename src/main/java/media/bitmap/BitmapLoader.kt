package media.bitmap

import android.graphics.Bitmap
import fx.s_2

interface BitmapLoader {
    /**
     * Returns the bitmap for a url as an s_2 value.
     */
    fun loadBitmap(url: String): s_2<Bitmap>
}
