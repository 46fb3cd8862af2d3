/*
 * Builds RippleDrawables whose content layer is a bitmap, a bordered rounded shape or a plain
 * shape. An optional mask follows the same corner radius. A separate helper loads an icon and
 * tints it with a colour resource. Default arguments read theme attributes from the context on
 * each call.
 */
package widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.RoundRectShape
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.ext.tint
import app.ext.getThemeColor
import androidx.appcompat.content.res.AppCompatResources
import res.R

object RippleDrawables {
    fun createRipple(context: Context,
        pressColor: Int = Color.WHITE,
        maskColor: Int = context.getThemeColor(R.attr.rippleColor),
        maskLess: Boolean = false,
        stroke: Int = 0,
        strokeColor: Int = context.getThemeColor(R.attr.borderColor),
        cornerRadius: Float = 0F,
        bitmap: Bitmap? = null
    ): RippleDrawable {
        // A bitmap wins over a stroke; with neither, a plain rectangle in pressColor is used,
        // rounded by cornerRadius when it is positive.
        val pressDrawable: Drawable = when {
            bitmap != null -> {
                RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply {
                    if (cornerRadius > 0) setCornerRadius(cornerRadius)
                }
            }
            stroke > 0 -> RoundedBorderDrawable(
                pressColor,
                stroke,
                context,
                strokeColor,
                cornerRadius
            )
            else -> ShapeDrawable(
                if (cornerRadius > 0) RoundRectShape(FloatArray(8) { cornerRadius }, null, null)
                else RectShape()
            ).apply {
                paint.color = pressColor
            }
        }

        // The mask radius is truncated to whole pixels, e.g. 12.8f becomes 12; maskLess gives the
        // RippleDrawable no mask layer.
        val maskDrawable: Drawable? = if (maskLess) null else RippleMask(cornerRadius.toInt())

        return RippleDrawable(
            ColorStateList.valueOf(maskColor),
            pressDrawable,
            maskDrawable
        )
    }

    /** A ripple over a plain [pressColor] background with rounded corners of [radius] px. */
    fun rippleBackgroundWithRadius(context: Context, pressColor: Int, radius: Float): RippleDrawable =
        createRipple(context, pressColor = pressColor, cornerRadius = radius)

    fun createTintedIcon(
        context: Context,
        iconRes: Int,
        tintColor: Int,
    ): Drawable {
        // tintColor is a colour resource id resolved here; a resource that does not load as a
        // drawable throws on the non-null assertion.
        return  AppCompatResources.getDrawable(context, iconRes)!!.tint(
            ContextCompat.getColor(context, tintColor)
        )
    }
}
