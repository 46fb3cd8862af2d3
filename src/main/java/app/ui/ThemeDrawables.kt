/*
 * Builds themed drawables from app resources: two bordered backgrounds that share one border
 * width, corner radius and set of theme colors, and two icons tinted with a color filter. The dp
 * sizes are converted once, when the object is initialized, and reused by every call. The two
 * background builders differ only in their fill resource and the inset applied to layer 1. Each
 * icon builder returns null when getDrawableCompat2 returns null.
 */
package app.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import device.DimensionUtils
import app.ext.getDrawableCompat2
import app.ext.getThemeColor
import res.ColorRes
import res.DrawableRes
import app.tint.BorderedDrawable

object ThemeDrawables {
    
    private val borderWidth = DimensionUtils.dpToPx(1)
    private val cornerRadius = DimensionUtils.dpToPx(12).toFloat()
    private val insetSize = DimensionUtils.dpToPx(8)
    private val iconSize = DimensionUtils.dpToPx(16)

    @JvmStatic
    fun createBackground(context: Context): BorderedDrawable {
        val borderColor = context.getThemeColor(ColorRes.border)
        
        return BorderedDrawable(
            context = context,
            fillColor = 0,
            strokeWidth = borderWidth,
            strokeColor = borderColor,
            radius = cornerRadius
        ).apply {
            setFillDrawableRes(DrawableRes.background)
            setFillColor(context.getThemeColor(ColorRes.accent))
            // Layer 1 gets zero inset on all four sides, unlike the 8 dp inset used by
            // createInsetBackground.
            setLayerInset(1, 0, 0, 0, 0)
        }
    }

    @JvmStatic
    fun createIcon(context: Context): Drawable? {
        return context.getDrawableCompat2(DrawableRes.icon)?.apply {
            // Mutating before setColorFilter keeps the filter on this drawable's own state instead
            // of state shared with other drawables loaded from the same resource.
            mutate()
            val iconColor = context.getThemeColor(ColorRes.accent)
            // MULTIPLY scales the icon's existing colors by the accent color, whereas
            // createTintedIcon uses SRC_IN to replace them with a flat color.
            setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    @JvmStatic
    fun createInsetBackground(context: Context): BorderedDrawable {
        val borderColor = context.getThemeColor(ColorRes.border)
        
        return BorderedDrawable(
            context = context,
            fillColor = 0,
            strokeWidth = borderWidth,
            strokeColor = borderColor,
            radius = cornerRadius
        ).apply {
            setFillDrawableRes(DrawableRes.insetBackground)
            setFillColor(context.getThemeColor(ColorRes.accent))
            setLayerInset(1, insetSize, insetSize, insetSize, insetSize)
        }
    }

    @JvmStatic
    fun createTintedIcon(context: Context, tintColor: Int? = null): Drawable? {
        return context.getDrawableCompat2(DrawableRes.tintableIcon)?.apply {
            // Without a tintColor, the drawable is returned as loaded: not mutated and not
            // filtered.
            tintColor?.let { color ->
                mutate()
                setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
            }
        }
    }
}
