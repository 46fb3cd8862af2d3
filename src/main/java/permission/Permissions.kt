/*
 * Splits the requested permissions into granted and denied lists by checking each one against the
 * context.
 */
package permission

import android.content.Context

import app.ext.hasPermission

data class Permissions(
        val granted: List<String>,
        val denied: List<String>
) {
    /**
     * Walks requested twice, so the Iterable must be re-iterable.
     */
    constructor(context: Context, requested: Iterable<String>) : this(
            requested.filter { hasPermission(context, it) },
            requested.filterNot { hasPermission(context, it) }
    )
}
