/*
 * Builds an ImageLoader, along with its view, for a given Context.
 */
package app.image

import android.content.Context
import android.view.View

interface ImageViewFactory<T : View> {
    fun create(context: Context): ImageLoader<T>
}
