/*
 * Turns resolved services into components, keeping a service only when its package is an allowed
 * provider and its signature hash matches that same entry. Resolve results without service info
 * are dropped.
 */
package app.auth.silent2

import android.content.ComponentName
import android.content.Context
import android.content.pm.ResolveInfo
import jalsavel.SignatureHelper

object ServiceComponentFilter {
    fun filterAllowed(context: Context, resolveInfos: Collection<ResolveInfo>, strict: Boolean): List<ComponentName> {
        // The strict flag is only forwarded to AllowedPackages.getPackages.
        val allowed = AllowedPackages.getPackages(strict)

        // Keeps only services whose package and signature match an allowed provider
        val serviceInfos = resolveInfos.mapNotNull { it.serviceInfo }
            .filter { serviceInfo ->
                val sha = SignatureHelper.sha(context, serviceInfo.packageName)
                allowed.any { provider ->
                    provider.appPackage == serviceInfo.packageName && provider.appSha == sha
                }
            }

        return serviceInfos.map { ComponentName(it.packageName, it.name) }
    }
}
