/*
 * Declares the payments UI hooks: a confirm dialog that reports a Boolean to its callback, plus
 * getters for a card view factory and a bitmap loader.
 */
package superapp.bridge

import android.content.Context
import android.view.View
import app.image.ImageViewFactory
import media.bitmap.BitmapLoader

interface SuperappPaymentsUi {

    fun showConfirmDialog(
        context: Context,
        icon: String?,
        title: String?,
        text: String,
        callback: (Boolean) -> Unit
    )

    fun getCardView(): ImageViewFactory<View>

    fun getLocalizer(): BitmapLoader
}
