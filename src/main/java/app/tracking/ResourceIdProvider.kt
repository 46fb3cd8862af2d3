/*
 * Supplies a placeholder resource id for a Context, or null.
 */
package app.tracking

import android.content.Context

fun interface ResourceIdProvider {
    fun getPlaceholderResId(context: Context): Int?
}
