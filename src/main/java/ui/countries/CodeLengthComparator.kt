/*
 * Orders country items by phone code length, shortest first; every element must be a CountryItem.
 */
package ui.countries

import java.util.Comparator

class CodeLengthComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        o1 as CountryItem
        o2 as CountryItem

        return compareValues(o1.country.phoneCode.length, o2.country.phoneCode.length)
    }
}
