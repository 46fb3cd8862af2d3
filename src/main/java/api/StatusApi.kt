package api

import fx.Observable

/**
 * All three answers may be null.
 */
interface StatusApi {
    fun checkStatusA(id: Long): Observable<Boolean?>
    fun checkStatusB(id: Long): Observable<Boolean?>
    fun checkStatusC(id: Long): Observable<Boolean?>
}
