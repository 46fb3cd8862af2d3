/*
 * Implements StatusApi by sending one id-only request per method and returning its Boolean as an
 * Observable. checkStatusC uses IsNotificationsAllowed from app.request2, while the A and B checks
 * use the status package.
 */
package api

import app.request2.IsNotificationsAllowed
import core.toObservable
import io.reactivex.rxjava3.core.Observable
import status.StatusRequestA
import status.StatusRequestB

class DefaultStatusApi : StatusApi {
    override fun checkStatusA(id: Long): Observable<Boolean> {
        return StatusRequestA(id).toObservable()
    }

    override fun checkStatusB(id: Long): Observable<Boolean> {
        return StatusRequestB(id).toObservable()
    }

    override fun checkStatusC(id: Long): Observable<Boolean> {
        return IsNotificationsAllowed(id).toObservable()
    }

}
