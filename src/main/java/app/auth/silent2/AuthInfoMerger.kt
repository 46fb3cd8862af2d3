package app.auth.silent2

import jalsavel.AuthInfoItem
import jalsavel.SilentTokenProviderInfo

object AuthInfoMerger {
    /**
     * Items with an empty package name are kept unchanged. Every other user collapses to one
     * item, built from its highest weight item and carrying that user's items of every providing
     * app as providers.
     */
    fun merge(items: List<AuthInfoItem>): List<AuthInfoItem> {
        val grouped = items.groupBy { if (it.packageName.isEmpty()) null else it.userId }.toMutableMap()
        val merged = mutableListOf<AuthInfoItem>()

        val own = grouped.remove(null)?.toMutableList()
        if (!own.isNullOrEmpty()) {
            merged.addAll(own)
        }

        grouped.forEach { (_, batch) ->
            val bestTemplate = batch.maxByOrNull { it.weight } ?: return@forEach
            val aggregatedProviders = batch.map { SilentTokenProviderInfo.from(it) }
            merged += bestTemplate.copy(providers = aggregatedProviders)
        }

        // Highest weight first, so the best entry survives de-duplication
        return merged.sortedWith(AuthInfoMerger.InfoComparator())
            .reversed()
            .distinctBy { it.id }
    }

    private class InfoComparator : Comparator<AuthInfoItem> {
        override fun compare(a: AuthInfoItem, b: AuthInfoItem): Int {
            val weightDiff = a.weight.compareTo(b.weight)
            // On equal weight, items with a package name rank above those without, so after
            // reversal they come first.
            return if (weightDiff != 0) weightDiff else a.packageName.isNotEmpty().compareTo(b.packageName.isNotEmpty())
        }
    }
}
