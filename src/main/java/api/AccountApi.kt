/*
 * Declares account registration and a login availability check, each answering through an
 * Observable of Boolean.
 */
package api

import io.reactivex.rxjava3.core.Observable

/** @name AccountApi */
interface AccountApi {
    fun registerAccount(login: String, password: String, firstName: String, lastName: String, extra: String?): Observable<Boolean>

    fun checkAvailability(login: String): Observable<Boolean>
}
