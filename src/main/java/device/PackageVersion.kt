/*
 * Reads the host app's version code as a long through PackageInfoCompat.
 */
package device

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * Version of the host app's package.
 */
object PackageVersion {

    /** The version code of the app, 0 when its package cannot be read. */
    fun getVersionCode(context: Context): Long = try {
        // Flags 0 asks for no extra package details. Any exception, a missing package included,
        // falls to the catch below.
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
    } catch (e: Exception) {
        0L
    }
}
