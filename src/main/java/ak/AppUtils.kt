/*
 * Checks whether a package is installed by asking PackageManager for its package info.
 */
package ak

import android.content.Context
import android.content.pm.PackageManager

object AppUtils {
    /** Whether [packageName] is installed (and visible to this app). */
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
