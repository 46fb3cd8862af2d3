/*
 * Shared relay that the country picker pushes the chosen Country into.
 */
package ui.countries

import app.valvato.ValueRelay

object CountryBus {

    val bus = ValueRelay<Country>()
}
