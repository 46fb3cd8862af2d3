/*
 * Text view that tints its compound drawables from styled attributes, with separate colors per
 * side and one for all sides. The init block reads every color and the blend mode, recycles the
 * array, then moves left and right drawables into the start and end slots. It applies the
 * all-sides tint first and then each per-side tint. Every setter rebuilds the drawables from
 * compoundDrawablesRelative, so it depends on that relative set having been filled first.
 */
package com.vk.auth.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import res.StyleableAttrs
import app.ext.tint
import widget.withAppTheme
import java.util.Locale

class VkAuthTintTextView @JvmOverloads constructor(
    ctx: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VkAuthTextView(ctx.withAppTheme(), set, defStyleAttr) {

    // Tint colors for all, start, top, end and bottom compound drawables; 0 means no tint
    private var allTintColor = 0
    private var startTintColor = 0
    private var topTintColor = 0
    private var endTintColor = 0
    private var bottomTintColor = 0
    /**
     * Assigned only in init; parsed case-insensitively from the attribute string, for example
     * "src_in" gives SRC_IN.
     */
    private var tintMode: PorterDuff.Mode

    init {
        val a = context.obtainStyledAttributes(set, StyleableAttrs.VkAuthTintTextView)
        try {
            allTintColor = a.getColor(StyleableAttrs.allTintColorAttr, 0)

            val allChildFallbackColor = a.getColor(StyleableAttrs.baseTintColorAttr, 0)

            // Start resolves in this order: startTintColorAttr, then startFallbackAttr, then
            // baseTintColorAttr, then 0; end follows the same chain.
            startTintColor = a.getColor(StyleableAttrs.startFallbackAttr, allChildFallbackColor)
                .let { fallback -> a.getColor(StyleableAttrs.startTintColorAttr, fallback) }

            // Top and bottom have no middle fallback attribute and go straight to the base color.
            topTintColor = a.getColor(StyleableAttrs.topTintColorAttr, allChildFallbackColor)

            endTintColor = a.getColor(StyleableAttrs.endFallbackAttr, allChildFallbackColor)
                .let { fallback -> a.getColor(StyleableAttrs.endTintColorAttr, fallback) }

            bottomTintColor = a.getColor(StyleableAttrs.bottomTintColorAttr, allChildFallbackColor)

            // An unset attribute makes the !! throw, and a name that is no PorterDuff.Mode makes
            // valueOf throw; both end in SRC_ATOP.
            tintMode = try {
                PorterDuff.Mode.valueOf(
                    a.getString(StyleableAttrs.tintModeAttr)!!.uppercase(Locale.ROOT)
                )
            } catch (e: Exception) {
                PorterDuff.Mode.SRC_ATOP
            }
        } finally {
            a.recycle()
        }

        /**
         * workaround to support both way of drawables settings
         */
        val drawables = getRelativeDrawables()

        // Clears the absolute slots so only the relative set built above stays on the view.
        setCompoundDrawables(null, null, null, null)

        setCompoundDrawablesRelative(
            drawables[0],
            drawables[1],
            drawables[2],
            drawables[3]
        )

        // A color of 0 means no tint, so a resolved color of fully transparent black is skipped
        // too; because the all-sides tint runs first, a side with its own color is tinted twice.
        if (allTintColor != 0) setAllTintColor(allTintColor)
        if (startTintColor != 0) setStartTintColor(startTintColor)
        if (topTintColor != 0) setTopTintColor(topTintColor)
        if (endTintColor != 0) setEndTintColor(endTintColor)
        if (bottomTintColor != 0) setBottomTintColor(bottomTintColor)
    }

    /**
     * A missing drawable stays null, so an empty side is left unchanged.
     */
    private fun Drawable?.tintDrawable(color: Int) =
        this?.tint(color, tintMode)

    /**
     * Slots in compoundDrawablesRelative are 0 start, 1 top, 2 end, 3 bottom; this setter and the
     * others below replace just their own slot and pass the rest through.
     */
    private fun setTopTintColor(color: Int) {
        compoundDrawablesRelative.let { drawables ->
            setCompoundDrawablesRelative(
                /* start = */ drawables[0],
                /* top = */ drawables[1].tintDrawable(color),
                /* end = */ drawables[2],
                /* bottom = */ drawables[3]
            )
        }
    }

    private fun setEndTintColor(color: Int) {
        compoundDrawablesRelative.let { drawables ->
            setCompoundDrawablesRelative(
                /* start = */ drawables[0],
                /* top = */ drawables[1],
                /* end = */ drawables[2].tintDrawable(color),
                /* bottom = */ drawables[3]
            )
        }
    }

    private fun setStartTintColor(color: Int) {
        compoundDrawablesRelative.let { drawables ->
            setCompoundDrawablesRelative(
                /* start = */ drawables[0].tintDrawable(color),
                /* top = */ drawables[1],
                /* end = */ drawables[2],
                /* bottom = */ drawables[3]
            )
        }
    }

    private fun setBottomTintColor(color: Int) {
        compoundDrawablesRelative.let { drawables ->
            setCompoundDrawablesRelative(
                /* start = */ drawables[0],
                /* top = */ drawables[1],
                /* end = */ drawables[2],
                /* bottom = */ drawables[3].tintDrawable(color)
            )
        }
    }

    /**
     * Tints all four slots in one call.
     */
    private fun setAllTintColor(color: Int) {
        compoundDrawablesRelative.let { drawables ->
            setCompoundDrawablesRelative(
                /* start = */ drawables[0].tintDrawable(color),
                /* top = */ drawables[1].tintDrawable(color),
                /* end = */ drawables[2].tintDrawable(color),
                /* bottom = */ drawables[3].tintDrawable(color)
            )
        }
    }

    /**
     * workaround to support both way of drawables settings
     */
    private fun getRelativeDrawables() =
        compoundDrawables.let { drawables ->
            compoundDrawablesRelative.also { relativeDrawables ->
                if (relativeDrawables[0] == null) drawables[0]?.let { relativeDrawables[0] = it }
                // An empty start slot takes the left drawable (index 0) and an empty end slot
                // takes the right one (index 2); a drawable already set in a relative slot wins.
                if (relativeDrawables[2] == null) drawables[2]?.let { relativeDrawables[2] = it }
            }
        }
}
