/*
 * Tints a menu item's icon with one colour for every state through MenuItemCompat.
 */
package app.ext

import android.content.res.ColorStateList
import android.view.MenuItem
import androidx.annotation.ColorInt
import androidx.core.view.MenuItemCompat

fun MenuItem.setIconTint(@ColorInt color: Int) {
    MenuItemCompat.setIconTintList(this, ColorStateList.valueOf(color))
}
