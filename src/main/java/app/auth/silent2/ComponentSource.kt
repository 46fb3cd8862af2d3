/*
 * Produces the list of provider service components to talk to. PackageServiceSource asks the
 * package manager for services that handle the info action. It keeps those ServiceComponentFilter
 * allows, drops this app's own package and any package the filter rejects, and can sort the rest
 * by package name. CompositeComponentSource joins the lists of several sources in their iteration
 * order and does not remove duplicates.
 */
package app.auth.silent2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import java.util.Comparator

fun interface ComponentSource {
    fun getComponents(strict: Boolean): List<ComponentName>

    class PackageServiceSource(
        context: Context,
        private val providerFilter: PackageFilter = PackageFilter.Defaults.allowAll,
        comparator: Comparator<String>? = null
    ) : ComponentSource {
        private val appContext = context.applicationContext

        // Orders components by their package names
        private val comparator: Comparator<ComponentName>? =
            comparator?.let { delegate ->
                Comparator<ComponentName> { first, second ->
                    delegate.compare(first?.packageName, second?.packageName)
                }
            }

        override fun getComponents(strict: Boolean): List<ComponentName> {
            val services = appContext.packageManager.queryIntentServices(
                Intent("com.vk.jalsavel.action.GET_INFO"),
                0
            )
            val allowed = ServiceComponentFilter.filterAllowed(appContext, services, strict)
            // Excludes this app even when it declares the service itself.
            val withoutSelf = allowed.filterNot { it.packageName == appContext.packageName }
            val filtered = withoutSelf.filter { providerFilter.accepts(it.packageName) }

            // Without a comparator the package manager's order is kept.
            return if (comparator == null) {
                filtered
            } else {
                filtered.sortedWith(comparator)
            }
        }
    }

    class CompositeComponentSource(
        providers: Collection<ComponentSource>
    ) : ComponentSource {
        private val sources = providers

        override fun getComponents(strict: Boolean): List<ComponentName> {
            // The strict flag is passed unchanged to every source.
            return sources.flatMap { source ->
                source.getComponents(strict)
            }
        }
    }
}
