/*
 * Gives ImageViewFactory callers a new Glide-backed ImageViewLoader for each context.
 */
package imageloading

import android.content.Context
import android.widget.ImageView
import app.image.ImageLoader
import app.image.ImageViewFactory

object ImageViewLoaderFactory : ImageViewFactory<ImageView> {
    override fun create(context: Context): ImageLoader<ImageView> {
        return ImageViewLoader(context)
    }
}
