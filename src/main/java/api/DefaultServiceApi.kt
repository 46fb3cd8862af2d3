/*
 * Implements AccountApi with two requests from the evnozo package, each converted with
 * toObservable.
 */
package api

import core.toObservable
import evnozo.ActivateEvnoZoService
import evnozo.DeactivateEvnoZoService
import io.reactivex.rxjava3.core.Observable

class DefaultServiceApi : AccountApi {
    override fun checkAvailability(service: String): Observable<Boolean> {
        return DeactivateEvnoZoService(service).toObservable()
    }

    override fun registerAccount(externalCode: String, vkExternalClient: String, redirectUri: String, service: String, ref: String?): Observable<Boolean> {
        // All five arguments are forwarded in order, and only ref may be null.
        return ActivateEvnoZoService(externalCode, vkExternalClient, redirectUri, service, ref).toObservable()
    }
}
