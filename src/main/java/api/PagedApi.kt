package api

import app.users.UserShortInfo
import fx.Observable

internal interface PagedApi {
    /**
     * Count and offset select one page; the list and its items may be null.
     */
    fun loadPage(count: Int, offset: Int): Observable<List<UserShortInfo?>?>
}
