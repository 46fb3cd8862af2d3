/*
 * Turns a Glide bitmap request into an RxJava Single. Each subscription runs the Single.create
 * block, which starts a fresh Glide load into a CustomTarget whose callbacks complete the emitter.
 * A width or height of zero or less falls back to the image's original size.
 */
package imageloading

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.resources.Sdk
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter

/**
 * Loads bitmaps through Glide and exposes each load as a Single that fails with
 * IllegalStateException when Glide reports a failure.
 */
object BitmapLoader : media.bitmap.BitmapLoader {

    override fun loadBitmap(url: String): Single<Bitmap> {
       // Passing 0, 0 makes fetchBitmap request the source's original dimensions.
       return loadWithSize(url, 0, 0)
    }

    fun loadWithSize(
        url: String,
        width: Int,
        height: Int
    ): Single<Bitmap> {
        return Single.create { emitter ->
            fetchBitmap(width, height, url, emitter)
        }
    }

    private fun fetchBitmap(
        width: Int,
        height: Int,
        url: String,
        emitter: SingleEmitter<Bitmap>
    ) {
        // Non-positive sizes, such as the 0 passed by loadBitmap, become Target.SIZE_ORIGINAL so
        // Glide does not resize that axis.
        val targetWidth = if (width > 0) width else Target.SIZE_ORIGINAL
        val targetHeight = if (height > 0) height else Target.SIZE_ORIGINAL
        // Glide's into() must run on the main thread, so subscribing to the Single is expected to
        // happen there.
        Glide.with(Sdk.config.app)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap>(targetWidth, targetHeight) {
                // Nothing is released here; once the bitmap has gone to the subscriber, clearing
                // the load does not notify the emitter.
                override fun onLoadCleared(drawable: Drawable?) {
                }

                override fun onLoadFailed(drawable: Drawable?) {
                    emitter.onError(IllegalStateException("Failed to load $url"))
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The bitmap Glide produced is handed over as is, without copying.
                    emitter.onSuccess(resource)
                }
            })
    }
}
