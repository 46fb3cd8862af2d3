/*
 * Declares setting a name for an id and loading that id's AppPermissions.
 */
package api

import app.model.AppPermissions
import io.reactivex.rxjava3.core.Observable

interface NameApi {
    /**
     * Returns the server's success flag.
     */
    fun setName(id: Long, name: String): Observable<Boolean>
    fun loadNameInfo(id: Long): Observable<AppPermissions>
}
