/*
 * Holds two id filters whose reset, copy and equality all treat 0 as unset.
 */
package params

import app.search.SummaryBuilder

/**
 * Search parameters shared by the search screens: the city and country ids, 0 when not set.
 */
abstract class SearchParamsBase {
    var city = 0
    var country = 0

    open fun isDefault(): Boolean = city == 0 && country == 0

    open fun reset() {
        city = 0
        country = 0
    }

    open fun <T : SearchParamsBase> copyFrom(sp: T) {
        city = sp.city
        country = sp.country
    }

    /** The ids carry no titles to show, so they add nothing to the summary. */
    protected open fun fillSummary(sb: SummaryBuilder) = Unit

    /**
     * Any two SearchParamsBase objects with the same ids are equal, subclasses included, unless a
     * subclass overrides equals. hashCode agrees: city 2 and country 1 give 63.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchParamsBase) return false
        return city == other.city && country == other.country
    }

    override fun hashCode(): Int = 31 * city + country
}
