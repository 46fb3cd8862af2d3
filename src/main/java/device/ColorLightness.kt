package device

import androidx.core.graphics.ColorUtils

/** Whether this colour is light, so that dark content reads on it. */
val Int.isLight: Boolean
    get() = ColorUtils.calculateLuminance(this) > 0.5
