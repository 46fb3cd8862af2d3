package app.theme

import android.content.res.Resources
import android.util.TypedValue

/**
 * Shared across all callers without synchronization; only the Boolean result is used, not the
 * resolved value.
 */
private val typedValue = TypedValue()

// True when the theme defines the app's theme marker attribute
fun Resources.Theme.resolvesAttribute(): Boolean {
    return resolveAttribute(res.StateBinder.themeMarkerAttr, typedValue, true)
}
