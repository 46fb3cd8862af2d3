/*
 * Provides a payments UI that never shows a confirm dialog and returns fixed singletons: the image
 * view loader factory as the card view and the bitmap loader as the localizer.
 */
package superapp.bridge

import android.content.Context
import android.view.View
import app.image.ImageViewFactory
import imageloading.BitmapLoader
import imageloading.ImageViewLoaderFactory

object DefaultPaymentsUi : SuperappPaymentsUi {

    private val VIEW_PROVIDER = ImageViewLoaderFactory as ImageViewFactory<View>
    private val RESOURCES: media.bitmap.BitmapLoader = BitmapLoader

    /**
     * The callback is never invoked, so no Boolean choice is reported back to the caller.
     */
    override fun showConfirmDialog(
        context: Context,
        icon: String?,
        title: String?,
        text: String,
        callback: (Boolean) -> Unit
    ) {
        // no op
    }

    override fun getCardView(): ImageViewFactory<View> = run {
        VIEW_PROVIDER
    }

    override fun getLocalizer(): media.bitmap.BitmapLoader = run {
        RESOURCES
    }
}
