/*
 * Backs a BaseImageView with an ImageView and fills it through Glide from a URL, a resource id or
 * a drawable. The three load paths share the same steps: set or clear a tint filter on the view,
 * attach an optional placeholder that doubles as the error image, then apply one
 * MultiTransformation built from the ImageParams. That list starts with a scale step and may add
 * one shape step: a circle, a squircle or rounded corners, each with or without a border.
 * BorderTransformation and RoundingParamsPx are private helpers whose equals, hashCode and
 * disk-cache key let Glide reuse cached results only when the parameters match.
 */
package imageloading

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import app.ext.setLayerColorFilter
import app.image.BaseImageView
import app.image.ImageLoader
import app.image.ImageLoader.RoundingParams
import app.image.ImageLoader.ScaleType
import app.resources.ResourceIds2
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.request.RequestOptions
import device.toPixels
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Objects

class ImageViewLoader(
    context: Context
) : BaseImageView<ImageView>(context) {

    /**
     * The tint is set before the request starts, so the placeholder shown while loading is tinted
     * as well.
     */
    override fun load(url: String?, imageParams: ImageLoader.ImageParams) {
        applyTint(imageParams.tintColor)
        Glide.with(view)
            .load(url)
            .applyPlaceholder(imageParams)
            .apply(buildRequestOptions(imageParams))
            .into(view)
    }

    /**
     * Same pipeline as the URL overload, with an Android resource id as the Glide model.
     */
    override fun loadResource(resId: Int, imageParams: ImageLoader.ImageParams) {
        applyTint(imageParams.tintColor)
        Glide.with(view)
            .load(resId)
            .applyPlaceholder(imageParams)
            .apply(buildRequestOptions(imageParams))
            .into(view)
    }

    /**
     * Same pipeline again, with an existing drawable as the model.
     */
    override fun load(drawable: Drawable?, imageParams: ImageLoader.ImageParams) {
        applyTint(imageParams.tintColor)
        Glide.with(view)
            .load(drawable)
            .applyPlaceholder(imageParams)
            .apply(buildRequestOptions(imageParams))
            .into(view)
    }

    override fun initImageView(): ImageView {
        return ImageView(context)
    }

    /**
     * An explicit placeholder drawable takes precedence over placeholderRes, and a resource id of
     * 0 means none, so no lookup is made.
     */
    private fun RequestBuilder<Drawable>.applyPlaceholder(imageParams: ImageLoader.ImageParams): RequestBuilder<Drawable> {
        val placeholder = imageParams.placeholder ?: imageParams.placeholderRes.takeIf { it != 0 }?.let {
            AppCompatResources.getDrawable(context, it)
        }
        // The layer tint is set on the drawable before it is handed to Glide, targeting the layer
        // with id ResourceIds2.secondResId.
        val filter = imageParams.placeholderLayerTint
        if (filter != null) {
            placeholder?.setLayerColorFilter(ResourceIds2.secondResId, filter)
        }
        // Because placeholder and error share one instance, the layer tint shows in both states.
        return if (placeholder != null) {
            // The same drawable is passed to placeholder and to error.
            this.placeholder(placeholder).error(placeholder)
        } else {
            // Without a placeholder the builder is returned unchanged.
            this
        }
    }

    /**
     * MultiTransformation applies its entries in list order, so the scale step runs first and the
     * shape is cut from the already scaled bitmap.
     */
    private fun buildRequestOptions(imageParams: ImageLoader.ImageParams): RequestOptions {
        // The capacity of 5 is only an initial size; at most two entries are added.
        val transforms = ArrayList<BitmapTransformation>(5)
        //Scale
        transforms.add(
            when (imageParams.scaleType) {
                ScaleType.FIT_XY -> FitCenter()
                ScaleType.CENTER_INSIDE -> CenterInside()
                ScaleType.CENTER_CROP -> CenterCrop()
            }
        )
        // Corner radii are converted to pixels up front, even when the circle or squircle branch
        // ignores them.
        val roundingPx = RoundingParamsPx.fromRoundingParams(imageParams.roundingParams)
        val squircleRadius = imageParams.squircleCurvature
        // A border width above 0 selects a bordered shape. In both branches a circle beats a
        // squircle, and a squircle beats rounded corners; for example, isCircle true with
        // squircleCurvature 0.5 gives a circle, and the curvature is ignored.
        if (imageParams.borderWidth > 0) {
            if (imageParams.isCircle) {
                transforms.add(
                    BorderTransformation.circle(imageParams.borderWidth, imageParams.borderColor)
                )
            } else if (squircleRadius != null) {
                transforms.add(
                    SquircleTransformation(
                        radius = squircleRadius,
                        strokeWidth = imageParams.borderWidth,
                        strokeColor = imageParams.borderColor
                    )
                )
            } else {
                // Rectangles with a border are clipped and stroked along the same rounded outline
                // inside BorderTransformation.
                transforms.add(
                    BorderTransformation.rounded(imageParams.borderWidth, imageParams.borderColor, roundingPx)
                )
            }
        } else {
            if (imageParams.isCircle) {
                // Without a border, Glide's own CircleCrop is enough.
                transforms.add(CircleCrop())
            } else if (squircleRadius != null) {
                transforms.add(
                    SquircleTransformation(radius = squircleRadius)
                )
            } else if (!roundingPx.isZero) {
                // Width 0 and colour 0 reuse BorderTransformation purely for its corner clipping.
                transforms.add(
                    BorderTransformation.rounded(0f, 0, roundingPx)
                )
            }
        }
        // If only the scale step was added, MultiTransformation wraps that single entry.
        return RequestOptions().transform(MultiTransformation(transforms))
    }

    private fun applyTint(tint: Int?) {
        // SRC_ATOP paints the tint colour over the visible pixels while keeping their alpha. A
        // null tint clears any earlier filter, which matters when the view is loaded again.
        view.colorFilter = tint?.let { PorterDuffColorFilter(it, PorterDuff.Mode.SRC_ATOP) }
    }

    /**
     * Cuts the bitmap into a circle or a rounded rectangle and strokes its edge with borderPaint;
     * instances are created only through the circle and rounded factories.
     */
    private class BorderTransformation private constructor(
        private val borderWidth: Float,
        private val borderColor: Int,
        private val circle: Boolean,
        private val roundingParams: RoundingParamsPx
    ) : BitmapTransformation() {
        
        /**
         * Built once per instance from the constructor values; with STROKE style the line is
         * centred on the path it follows.
         */
        private val borderPaint = Paint().apply {
            color = borderColor
            strokeWidth = borderWidth
            style = Paint.Style.STROKE
            isAntiAlias = true
            isDither = true
        }

        /**
         * The key is the class id bytes followed by 16 parameter bytes: 4 for the float width, 4
         * for the colour, 4 for the circle flag and 4 for the radii hash.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(idBytes)
            messageDigest.update(
                ByteBuffer
                    .allocate(16)
                    .putFloat(borderWidth)
                    .putInt(borderColor)
                    .putInt(if (circle) 1 else 0)
                    .putInt(roundingParams.hashCode())
                    .array()
            )
        }

        override fun transform(
            pool: BitmapPool,
            toTransform: Bitmap,
            outWidth: Int,
            outHeight: Int
        ): Bitmap {
            // A stroke straddles its path, so insetting by half the width keeps the whole line
            // inside the bitmap; for example, borderWidth 4 gives an inset of 2.
            val borderRadius = borderWidth / 2

            var result: Bitmap = toTransform

            if (circle) {
                result = TransformationUtils.circleCrop(pool, result, outWidth, outHeight)

                // circleCrop returns a square bitmap, so the radius is half its side; a 200x200
                // result gives centre (100, 100) and a stroke circle of radius 100 minus
                // borderRadius.
                val radius = result.width.coerceAtMost(result.height) / 2f
                val canvas = Canvas(result)
                canvas.drawCircle(radius, radius, radius - borderRadius, borderPaint)
                // Detaches the bitmap from the canvas once drawing is done.
                canvas.setBitmap(null)
            } else if (!roundingParams.isZero) {
                // Each corner is clipped with its own radius, passed in the order top-left,
                // top-right, bottom-right, bottom-left.
                result = TransformationUtils.roundedCorners(pool, result, roundingParams.topLeft, roundingParams.topRight, roundingParams.bottomRight, roundingParams.bottomLeft)
                val canvas = Canvas(result)
                val path = Path()
                // The same radii are laid out as x/y pairs for addRoundRect, so the stroke follows
                // the clipped corners.
                val corners = roundingParams.toCornerArray()
                path.addRoundRect(
                    borderRadius,
                    borderRadius,
                    result.width - borderRadius,
                    result.height - borderRadius,
                    corners,
                    Path.Direction.CW
                )
                canvas.drawPath(path, borderPaint)
            }
            // When neither the circle nor the radii branch applies, the input bitmap is returned
            // untouched.
            return result
        }

        /**
         * Compares the same four values that feed the disk-cache key.
         */
        override fun equals(other: Any?) =
            if (other is BorderTransformation)
                other.borderColor == borderColor &&
                        other.borderWidth == borderWidth &&
                        other.circle == circle &&
                        other.roundingParams == roundingParams
            else
                false

        /**
         * Hashes the fields compared in equals plus a fixed name, so hashCode stays consistent
         * with equals.
         */
        override fun hashCode() = Objects.hash(
            "GlideBorderTransformation",
            borderWidth,
            borderColor,
            circle,
            roundingParams
        )

        companion object factory {
            // These bytes prefix the disk-cache key so it differs from other transformations that
            // write similar parameter bytes.
            private val idBytes = "GlideBorderTransformation".toByteArray(Key.CHARSET)
            // Circle mode carries the shared zero radii, which transform ignores in that branch.
            fun circle(borderWidth: Float, borderColor: Int) = BorderTransformation(
                borderWidth,
                borderColor,
                circle = true,
                RoundingParamsPx.getDefault()
            )
            fun rounded(borderWidth: Float, borderColor: Int, roundingParamsPx: RoundingParamsPx) = BorderTransformation(
                borderWidth,
                borderColor,
                circle = false,
                roundingParamsPx
            )
        }
    }

    /**
     * Corner radii in pixels. As a data class it compares and hashes all four values, which feeds
     * BorderTransformation's equality and cache key.
     */
    private data class RoundingParamsPx(
        val topLeft: Float = 0f,
        val topRight: Float = 0f,
        val bottomRight: Float = 0f,
        val bottomLeft: Float = 0f
    ) {
        val isZero: Boolean
            get() = topLeft == 0f && topRight == 0f && bottomRight == 0f && bottomLeft == 0f

        /**
         * addRoundRect takes an x and a y radius per corner, clockwise from top-left; equal pairs
         * give circular corners.
         */
        fun toCornerArray(): FloatArray = floatArrayOf(
            topLeft, topLeft,
            topRight, topRight,
            bottomRight, bottomRight,
            bottomLeft, bottomLeft
        )

        companion object {

            // One shared all-zero instance is enough because the class is immutable.
            private val zero = RoundingParamsPx()

            fun getDefault(): RoundingParamsPx {
                return zero
            }

            // Each corner is converted separately with toPixels.
            fun fromRoundingParams(roundingParams: RoundingParams): RoundingParamsPx {
                return RoundingParamsPx(
                    roundingParams.topLeft.toPixels(),
                    roundingParams.topRight.toPixels(),
                    roundingParams.bottomRight.toPixels(),
                    roundingParams.bottomLeft.toPixels()
                )
            }

        }
    }
}
