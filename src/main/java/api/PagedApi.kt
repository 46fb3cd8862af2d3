package api

import app.users.UserShortInfo
import io.reactivex.rxjava3.core.Observable

interface PagedApi {
    /**
     * Count and offset select one page; its items may be null.
     */
    fun loadPage(count: Int, offset: Int): Observable<List<UserShortInfo?>>
}
