/*
 * Bundles an app name with two icon drawables; toString lists all three fields.
 */
package app.auth2

import android.graphics.drawable.Drawable

data class ClientUiInfo(
    val icon48: Drawable,
    val icon56: Drawable,
    val appName: String
) {
    override fun toString(): String {
        return "VkClientUiInfo(icon48=$icon48, icon56=$icon56, appName=$appName)"
    }
}
