/*
 * A predicate over ResolveInfo that accepts an entry when its activity's package name is in the
 * given collection.
 */
package app.browser

import android.content.pm.ResolveInfo

private class PackageFilter(
    private val packages: Collection<String>
) : (ResolveInfo) -> Boolean {

    override fun invoke(info: ResolveInfo): Boolean {
        return packages.contains(info.activityInfo.packageName)
    }

}
