/*
 * Closes a cursor if present; a null receiver does nothing.
 */
package app.ext

import android.database.Cursor

fun Cursor?.closeQuietly() {
    this?.close()
}
