/*
 * Shows an icon next to a text as a single row. The constructor inflates its child layout into
 * this view, finds the two children, then reads the icon and text from this view's styleable
 * attributes and applies them. setDrawable and setText replace those values at runtime.
 */
package com.vk.auth.ui.migration

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import res.LayoutIds
import mk.ResourceIds
import res.StyleableAttrs

class VkMigrationItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView: ImageView
    private val textView: TextView

    init {
        LayoutInflater.from(context).inflate(LayoutIds.vk_auth_migration_item_view, this, true)

        gravity = Gravity.CENTER_VERTICAL

        // These lookups must come after inflation, because the icon and text views exist only once
        // the layout is attached to this view.
        iconView = findViewById(ResourceIds.icon)
        textView = findViewById(ResourceIds.text)

        val a = context.obtainStyledAttributes(
            attrs,
            StyleableAttrs.VkMigrationItemView,
            defStyleAttr,
            0
        )

        val iconDrawable: Drawable?
        val textString: CharSequence?

        try {
            // The values are read into locals before the finally block runs, because a TypedArray
            // can't be read after it is recycled.
            iconDrawable = a.getDrawable(StyleableAttrs.VkMigrationItemView_icon)
            textString = a.getText(StyleableAttrs.VkMigrationItemView_text)
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws.
            a.recycle()
        }

        // If an attribute is missing, its value is null, which leaves the icon empty and the text
        // blank.
        iconView.setImageDrawable(iconDrawable)
        textView.text = textString
    }

    fun setDrawable(@DrawableRes resId: Int) {
        iconView.setImageResource(resId)
    }

    fun setText(text: String) {
        textView.text = text
    }
}
