/*
 * Each public method builds a Single from the identity API and passes it to the shared run helper.
 * run subscribes, delivers the result on the main thread to a view callback, and keeps the
 * subscription in one CompositeDisposable. Saves choose between an add call and an update call by
 * whether an id is given. dispose cancels every pending call at once.
 */
package app.identity

import api.ApiException
import app.identity.model.Address
import app.identity.model.Email
import app.identity.model.IdentityCard
import app.identity.model.WebIdentityLabel
import app.identity.model.WebIdentityPhone
import app.util.LogDispatcher
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import superapp.bridge.ServiceLocator

/**
 * The identity card screen's presenter: runs its calls against the identity API
 * (ServiceLocator.api().identity()) and hands the answers to the view.
 */
class StateBinder(private val view: IdentityView) : IdentityPresenter {

    private val disposables = CompositeDisposable()

    /**
     * This is a getter, so the identity API is looked up from ServiceLocator on every call instead
     * of being held.
     */
    private val api get() = ServiceLocator.api().identity()

    /**
     * Null entries in the server's label list are dropped before the view sees them.
     */
    override fun loadLabels(type: String) =
        run(api.loadLabels(type)) { labels -> view.setLabels(labels.filterNotNull()) }

    override fun savePhone(id: Int?, label: WebIdentityLabel, number: String) =
        if (id == null) run(api.savePhone(label, number), view::showIdentityCard)
        else run(api.updatePhone(WebIdentityPhone(label, number, id)), view::updateIdentityCard)

    override fun saveEmail(id: Int?, label: WebIdentityLabel, email: String) =
        if (id == null) run(api.saveEmail(label, email), view::showIdentityCard)
        else run(api.updateEmail(Email(label, email, id)), view::updateIdentityCard)

    override fun saveAddress(
        id: Int?, label: WebIdentityLabel, specifiedAddress: String, postalCode: String, countryId: Int, cityId: Int
    ) = if (id == null) run(api.saveAddress(label, specifiedAddress, countryId, cityId, postalCode), view::showIdentityCard)
        else run(api.updateAddress(Address(label, "", postalCode, specifiedAddress, id, cityId, countryId)), view::updateIdentityCard)

    /**
     * Anything that is neither a phone nor an email is deleted as an address, by its id.
     */
    override fun delete(card: IdentityCard) {
        val request = when (card) {
            is WebIdentityPhone -> api.deletePhone(card.getId())
            is Email -> api.deleteEmail(card.getId())
            else -> api.deleteAddress(card.getId())
        }
        run(request) { view.reset() }
    }

    /**
     * clear disposes the pending calls but leaves the container usable, so calls made after
     * dispose still run and are tracked.
     */
    override fun dispose() = disposables.clear()

    private fun <T : Any> run(request: Single<T>, onResult: (T) -> Unit) {
        // Errors other than ApiException never reach the view; they are only logged.
        disposables.add(request.observeOn(AndroidSchedulers.mainThread()).subscribe(onResult) { e ->
            if (e is ApiException) view.handleEvent(e) else LogDispatcher.logException(e)
        })
    }
}
