/*
 * Pairs a web app with the icon its pinned shortcut will use.
 */
package app.shortcut

import androidx.core.graphics.drawable.IconCompat
import app.model.WebApiApplication
import app.webapp.ShortcutData

data class ShortcutInfo(override val app: WebApiApplication, val icon: IconCompat) : ShortcutData
