/*
 * Picks the icon for a sub-app row.
 */
package migration

import androidx.annotation.DrawableRes
import auth.SubAppInfoItem
import res.R

/**
 * Icon of a sub-app in the migration list; the tree has no per-app art, so every sub-app gets the
 * services icon.
 */
object SubAppIconResolver {

    /**
     * The item is not read, and every call returns the same drawable.
     */
    @DrawableRes
    fun resolve(item: SubAppInfoItem): Int = R.drawable.ic_action_all_services
}
