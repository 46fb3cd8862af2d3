package api

import app.users.UserShortInfo
import io.reactivex.rxjava3.core.Observable

internal interface PagedApi {
    /**
     * Count and offset select one page; the list and its items may be null.
     */
    fun loadPage(count: Int, offset: Int): Observable<List<UserShortInfo?>?>
}
