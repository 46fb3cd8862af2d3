/*
 * Declares the add, change and delete calls for the three kinds of identity entry, plus label
 * loading. Because it extends IdentityState, it also has dispose, which cancels whichever of these
 * calls is still running.
 */
package app.identity

import app.identity.model.IdentityCard
import app.identity.model.WebIdentityLabel

/**
 * The server calls of the identity card screen; each answers through the IdentityView. An id of
 * null adds an entry, any other changes that entry.
 */
interface IdentityPresenter : IdentityState {
    fun loadLabels(type: String)

    fun savePhone(id: Int?, label: WebIdentityLabel, number: String)

    fun saveEmail(id: Int?, label: WebIdentityLabel, email: String)

    fun saveAddress(id: Int?, label: WebIdentityLabel, specifiedAddress: String, postalCode: String, countryId: Int, cityId: Int)

    fun delete(card: IdentityCard)
}
