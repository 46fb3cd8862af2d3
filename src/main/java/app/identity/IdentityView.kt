/*
 * These are the callbacks a presenter drives after its server calls. Labels arrive through
 * setLabels, saved entries through showIdentityCard or updateIdentityCard, a deletion through
 * reset, and API errors through handleEvent.
 */
package app.identity

import api.ApiException
import app.identity.model.IdentityCard
import app.identity.model.WebIdentityLabel

/**
 * The identity card screen as its presenter sees it.
 */
interface IdentityView {
    fun start()

    fun setLabels(list: List<WebIdentityLabel>)

    /** True when an entry is picked for every type the request asks for. */
    fun canProceed(): Boolean

    fun handleEvent(apiException: ApiException)

    /** A new entry was saved. */
    fun showIdentityCard(identityCard: IdentityCard)

    /** An entry was changed. */
    fun updateIdentityCard(identityCard: IdentityCard)

    /** The entry being edited was deleted. */
    fun reset()
}
