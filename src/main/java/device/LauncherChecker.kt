/*
 * Asks ShortcutManagerCompat.isRequestPinShortcutSupported whether pinned shortcut requests can be
 * made through the given context.
 */
package device

import android.content.Context
import androidx.core.content.pm.ShortcutManagerCompat

/**
 * Whether the home-screen launcher accepts pinned shortcuts.
 */
object LauncherChecker {
    fun isSupported(context: Context): Boolean = ShortcutManagerCompat.isRequestPinShortcutSupported(context)
}
