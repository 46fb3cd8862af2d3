/*
 * Keeps items whose phone code, prefixed with "+", starts with the prefix, ignoring case.
 */
package ui.countries

class PhoneCodePrefixFilter(private val prefix: String) : Function1<CountryItem, Boolean> {

    override fun invoke(item: CountryItem): Boolean {
        return "+${item.country.phoneCode}".startsWith(prefix, true)
    }
}
