/*
 * Shows a long-duration Material snackbar over the activity's content view. The Builder collects
 * the message, icon and tint, and wraps the context in the style's theme when one is given. build
 * hands all four to the private constructor, and show then unwraps the context to find the
 * activity.
 */
package snackbar

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.PorterDuff
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar

/**
 * A short message at the bottom of the screen with an optional tinted icon; shown only when the
 * context belongs to an activity.
 */
class AuthSnackbar private constructor(
    private val context: Context,
    private val message: CharSequence,
    private val iconRes: Int,
    private val iconColor: Int?
) {
    fun show() {
        // With no activity behind the context, such as the application context, nothing is shown.
        val root = activityOf(context)?.findViewById<View>(android.R.id.content) ?: return
        val snackbar = Snackbar.make(root, message, Snackbar.LENGTH_LONG)
        // 0 is the Builder's default and means no icon.
        if (iconRes != 0) {
            // mutate keeps the tint on this drawable and off other users of the same resource.
            val icon = ContextCompat.getDrawable(context, iconRes)?.mutate()
            if (icon != null && iconColor != null) icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                ?.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
        }
        snackbar.show()
    }

    private fun activityOf(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> activityOf(context.baseContext)
        else -> null
    }

    /** [style] is the host's snackbar style (0: the default one). */
    class Builder(private val context: Context, private val style: Int) {
        private var message: CharSequence = ""
        private var iconRes = 0
        private var iconColor: Int? = null

        fun setMessage(message: CharSequence) = apply { this.message = message }

        fun setIcon(iconRes: Int) = apply { this.iconRes = iconRes }

        fun setIconColor(color: Int) = apply { iconColor = color }

        /**
         * activityOf still leads back to the activity through the ContextThemeWrapper, and the
         * icon is resolved against its theme.
         */
        fun build() = AuthSnackbar(if (style != 0) androidx.appcompat.view.ContextThemeWrapper(context, style) else context, message, iconRes, iconColor)
    }
}
