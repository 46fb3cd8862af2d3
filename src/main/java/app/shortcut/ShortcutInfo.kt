package app.shortcut

import androidx.core.graphics.drawable.IconCompat
import app.model.WebApiApplication

/**
 * Pairs an app with the icon that is ready for its pinned shortcut.
 */
data class ShortcutInfo(val app: WebApiApplication, val icon: IconCompat)
