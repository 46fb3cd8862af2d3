package ui.countries

import app.ui.userlist.ListItem

/**
 * A country row of the picker.
 */
class CountryItem(val country: Country) : ListItem()
