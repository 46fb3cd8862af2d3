/*
 * Each page is a GetFriendsList request for app 0.
 */
package api

import app.request2.GetFriendsList
import app.users.UserShortInfo
import core.toObservable
import io.reactivex.rxjava3.core.Observable

/**
 * The signed-in user's friends, page by page: the list the user list shows when it is opened for
 * no particular app (id 0).
 */
class DefaultPagedApi : PagedApi {
    override fun loadPage(count: Int, offset: Int): Observable<List<UserShortInfo?>> {
        // GetFriendsList takes offset before count, the reverse of loadPage's order. The map only
        // widens the list type to nullable elements.
        return GetFriendsList(0L, offset, count).toObservable().map<List<UserShortInfo?>> { it }
    }
}
