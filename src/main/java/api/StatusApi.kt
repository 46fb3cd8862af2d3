/*
 * Declares three Boolean checks, each taking only a Long id.
 */
package api

import io.reactivex.rxjava3.core.Observable

interface StatusApi {
    fun checkStatusA(id: Long): Observable<Boolean>
    fun checkStatusB(id: Long): Observable<Boolean>
    fun checkStatusC(id: Long): Observable<Boolean>
}
