/*
 * Declares the contract for loading an image into a view from a URL, a resource id or a Drawable,
 * and the options for each load. ImageParams bundles corner rounding, circle or squircle shape,
 * placeholder, scaling, border and tint, and a shared all-defaults instance is used whenever a
 * call omits params.
 */
package app.image

import android.graphics.drawable.Drawable
import android.view.View

interface ImageLoader<V : View> {
    fun load(url: String?, params: ImageParams = ImageParams.default)
    fun loadResource(resId: Int, params: ImageParams = ImageParams.default)
    fun load(drawable: Drawable?, params: ImageParams = ImageParams.default)

    val view: V

    data class ImageParams(
        val cornerRadiusF: Float = 0f,
        val roundingParams: RoundingParams = RoundingParams(cornerRadiusF),
        val isCircle: Boolean = false,
        val squircleCurvature: Double? = null,
        val placeholderRes: Int = 0,
        val placeholder: Drawable? = null,
        val placeholderLayerTint: Int? = null,
        val scaleType: ScaleType = ScaleType.CENTER_CROP,
        val placeholderScaleType: ScaleType? = ScaleType.FIT_XY,
        val borderWidth: Float = 0f,
        val borderColor: Int = 0,
        val tintColor: Int? = null
    ) {
        companion object {
            /**
             * Built once, so every call that uses the default params gets the same instance.
             */
            private val DEFAULT = ImageParams()
            val default: ImageParams get() = DEFAULT
        }
    }

    class RoundingParams(var topLeft: Float, var topRight: Float, var bottomRight: Float, var bottomLeft: Float) {
        constructor(radius: Float) : this(radius, radius, radius, radius)
    }

    enum class ScaleType {
        CENTER_INSIDE, CENTER_CROP, FIT_XY
    }
}
