package media.bitmap

import android.graphics.Bitmap
import io.reactivex.rxjava3.core.Single

interface BitmapLoader {
    /**
     * Returns the bitmap for a url as a Single.
     */
    fun loadBitmap(url: String): Single<Bitmap>
}
