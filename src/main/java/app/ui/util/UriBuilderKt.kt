/*
 * Appends an empty encoded path segment and returns the same builder.
 */
package app.ui.util

import android.net.Uri

fun Uri.Builder.appendEmptyPath(): Uri.Builder {
    return appendEncodedPath("")
}
