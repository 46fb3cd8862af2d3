/*
 * Searches contacts for a country by building a GetCitiesRequest, wrapping it with toApiRequest,
 * and marking it setAllowNoAuth(true). It returns a Single whose answer is mapped by a lazily
 * created ContactMapper.
 */
package api

import core.toSingle
import app.cities.GetCitiesRequest
import app.identity.model.Contact
import app.mapper.ContactMapper
import app.request.toApiRequest
import io.reactivex.rxjava3.core.Single

/** @name CitiesRepository */
class CitiesRepository : SearchApi {
    /**
     * Built on first use by Kotlin's synchronized lazy and then reused for every search.
     */
    private val mapper by lazy { ContactMapper() }

    override fun searchContacts(countryId: Int, query: String?): Single<List<Contact?>> {
        val request = toApiRequest(GetCitiesRequest().getCities(countryId, q = query))
        request.setAllowNoAuth(true)
        return request.toSingle().map(mapper::mapContacts)
    }
}
