package api

import app.identity.model.Contact
import fx.s_2

interface SearchApi {
    /**
     * Both the list and its items may be null.
     */
    fun searchContacts(number: Int, query: String?): s_2<List<Contact?>?>
}
