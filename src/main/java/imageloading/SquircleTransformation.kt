/*
 * Masks a bitmap to a squircle in a Glide transformation and can stroke its outline. transform
 * builds the outline with shape.Squircle and centres it on the source. It then clips a new bitmap
 * to that outline, draws the source, and shrinks the same path by the stroke width to draw the
 * border inside the edge. The stroke paint exists only when both width and colour are set; equals,
 * hashCode and the disk-cache key all cover radius, stroke width and colour.
 */
package imageloading

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import device.createLazy
import shape.Squircle
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Objects

class SquircleTransformation(
    private val radius: Double,
    private val strokeWidth: Float = 0f,
    private val strokeColor: Int = Color.TRANSPARENT
) : BitmapTransformation() {

    /**
     * A null paint means no border should be drawn, and transform then skips the stroke step.
     */
    private val strokePaint: Paint? by createLazy { createStrokePaint() }

    private fun createStrokePaint(): Paint? {
        // Both a non-zero width and a non-transparent colour are needed; width 2 with
        // Color.TRANSPARENT yields no paint.
        return if (strokeWidth != 0f && strokeColor != Color.TRANSPARENT) {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                color = strokeColor
                strokeWidth = this@SquircleTransformation.strokeWidth
            }
        } else {
            null
        }
    }

    /**
     * The parameter bytes are 8 for the double radius, 4 for the float width and 4 for the colour,
     * which exactly fills the 16-byte buffer.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(idBytes)
        messageDigest.update(
            ByteBuffer.allocate(16)
                .putDouble(radius)
                .putFloat(strokeWidth)
                .putInt(strokeColor)
                .array()
        )
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // A source with no config falls back to ARGB_8888.
        val config = toTransform.config ?: Bitmap.Config.ARGB_8888
        // The output is a new bitmap of the requested size rather than one taken from the pool.
        val output = Bitmap.createBitmap(outWidth, outHeight, config)

        val path = Path()
        val matrix = Matrix()

        val canvas = Canvas(output)

        // This uses integer division: a 301x200 source gives a shapeRadius of 100, so the shape
        // spans 200 px.
        val shapeRadius = (minOf(toTransform.width, toTransform.height)) / 2

        Squircle.buildPath(path, shapeRadius, radius)
        // The offset on each axis is the source centre minus shapeRadius; a 301x200 source gives
        // (50.5, 0).
        matrix.postTranslate(
            toTransform.width / 2f - shapeRadius,
            toTransform.height / 2f - shapeRadius
        )
        path.transform(matrix)

        // The clip is set before drawing, so output pixels outside the shape keep the new bitmap's
        // empty value.
        canvas.clipPath(path)

        // The source is drawn unscaled at the origin, so the clip and path are in source
        // coordinates.
        canvas.drawBitmap(toTransform, 0f, 0f, null)

        strokePaint?.let { strokePaint ->
            val pathSize = shapeRadius * 2f
            // Shrinks the outline by strokeWidth overall. With pathSize 200 and a stroke of 4 the
            // scale is 0.98, giving 196 px, so the centred stroke's outer edge meets the clip.
            val scale = (pathSize - strokeWidth) / pathSize
            // setScale replaces the earlier translation on the matrix, and scaling about the
            // source centre keeps the already translated path centred.
            matrix.setScale(scale, scale, toTransform.width / 2f, toTransform.height / 2f)
            path.transform(matrix)
            canvas.drawPath(path, strokePaint)
        }

        return output
    }

    /**
     * Compares the same three values that go into the cache key, so Glide treats equal instances
     * as one transformation.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is SquircleTransformation) {
            other.radius == radius &&
                    other.strokeWidth == strokeWidth &&
                    other.strokeColor == strokeColor
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(
            "GlideSquircleTransformation",
            radius,
            strokeWidth,
            strokeColor
        )
    }

    companion object {
        /**
         * These bytes prefix the disk-cache key and separate it from BorderTransformation's key.
         */
        private val idBytes = "GlideSquircleTransformation".toByteArray(Key.CHARSET)
    }
}
