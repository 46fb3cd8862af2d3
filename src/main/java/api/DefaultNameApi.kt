/*
 * Implements NameApi by wrapping the id, plus the new name for setName, in a request from the
 * names package and returning it as an Observable.
 */
package api

import app.model.AppPermissions
import core.toObservable
import names.LoadNameInfoRequest
import names.SetNameRequest
import io.reactivex.rxjava3.core.Observable

class DefaultNameApi : NameApi {
    override fun setName(id: Long, name: String): Observable<Boolean> {
        return SetNameRequest(id, name).toObservable()
    }

    override fun loadNameInfo(id: Long): Observable<AppPermissions> {
        return LoadNameInfoRequest(id).toObservable()
    }
}
