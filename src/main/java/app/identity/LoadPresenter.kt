/*
 * Fetches account settings through the identity API and passes them to a LoadView. A set
 * disposable marks a request in flight and blocks new loads until a callback or dispose() clears
 * it. retry() shows the cached result again instead of issuing a new request.
 */
package app.identity

import api.ApiException
import app.identity.model.AccountSettings
import io.reactivex.rxjava3.disposables.Disposable
import superapp.bridge.ServiceLocator

open class LoadPresenter(
    private val view: LoadView
) : Presenter {

    private var disposable: Disposable? = null

    private var result: AccountSettings? = null

    /**
     * Errors other than ApiException are not shown, but the handle is still cleared so load() can
     * run again.
     */
    private fun onError(e: Throwable) {
        if (e is ApiException) {
            view.showError(e)
        }
        disposable = null
    }

    /**
     * A null result leaves nothing cached, so a later retry() requests again.
     */
    private fun onSuccess(result: AccountSettings?) {
        this.result = result
        result?.let { view.showResult(it) }
        disposable = null
    }

    override fun load() {
        if (disposable != null) {
            return
        }
        disposable =
            ServiceLocator.api().identity().loadContacts().subscribe(::onSuccess, ::onError)
    }

    /**
     * The handle is cleared here, so a later load() can start a new request after dispose.
     */
    open fun dispose() {
        disposable?.dispose()
        disposable = null
    }

    open fun retry() {
        if (result == null) {
            load()
        } else {
            result?.let { view.showResult(it) }
        }
    }

}
