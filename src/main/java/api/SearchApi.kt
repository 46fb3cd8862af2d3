package api

import app.identity.model.Contact
import io.reactivex.rxjava3.core.Single

interface SearchApi {
    /**
     * Its items may be null.
     */
    fun searchContacts(number: Int, query: String?): Single<List<Contact?>>
}
