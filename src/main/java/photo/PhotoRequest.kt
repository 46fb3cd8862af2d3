/*
 * A fun interface, so any lambda that fills the given ImageView can stand for a photo.
 */
package photo

import android.widget.ImageView

/**
 * A photo that a sheet shows in place of its icon.
 */
fun interface PhotoRequest {
    fun loadInto(imageView: ImageView)
}
