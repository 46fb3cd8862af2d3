/*
 * Drives a paged user list. PaginationHelper calls loadPage or reload and hands the resulting
 * Observable to onNewData, and each page is appended as ListItem rows to one ArrayDataSource. A
 * nonzero userId loads that user's friends through the currency component. A zero userId loads
 * through the requests component and inserts letter headers between name groups. setupList has the
 * view build the helper with 50-item pages, and dispose() clears the subscriptions while the
 * paused flag gates selectUsersIfAllowed.
 */
package app.ui.userlist

import com.vk.dto.common.id.UserId
import com.vk.lists.ArrayDataSource
import com.vk.lists.PaginationHelper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.users.UserShortInfo
import superapp.bridge.ServiceLocator

class UserListPresenter(private val view: UserListView, private val userId: Long) :
    PaginationHelper.PagedDataProvider<List<UserShortInfo>> {
    private var items: ArrayDataSource<ListItem> = ArrayDataSource()
    private val disposables = CompositeDisposable()

    private var paused: Boolean = false

    override fun loadPage(offset: Int, helper: PaginationHelper): Observable<List<UserShortInfo>> {
        return if (userId != 0L) {
            ServiceLocator.getComponents().currency.sendGetFriends(userId, helper.pageSize, offset)
        } else {
            // Null entries from this source are dropped before they reach the list.
            ServiceLocator.getComponents().requests.loadPage(count = helper.pageSize, offset = offset).map { it.filterNotNull() }
        }
    }

    override fun reload(helper: PaginationHelper, withPlaceholder: Boolean): Observable<List<UserShortInfo>> {
        // A reload just fetches the first page. The old rows are cleared in onDataLoaded when
        // refreshing is true.
        return loadPage(0, helper)
    }

    override fun onNewData(observable: Observable<List<UserShortInfo>>, refreshing: Boolean, helper: PaginationHelper) {
        disposables.add(
            observable.subscribe(
                { onDataLoaded(refreshing, helper, it) },
                ::onLoadError
            )
        )
    }

    fun selectUsersIfAllowed(userIds: Set<UserId>) {
        if (!paused) {
            // Selection is ignored while paused, whereas selectUsers always applies it.
            view.setSelectedUsers(userIds.toList().toSet())
        }
    }

    fun selectUsers(userIds: Set<UserId>) {
        view.setSelectedUsers(userIds)
    }

    fun getItems(): ArrayDataSource<ListItem> {
        return items
    }

    fun setupList() {
        view.applyListConfig(PaginationHelper.createWithOffset(this).setPageSize(50).setPreloadCount(10))
    }

    fun dispose() {
        // After this call, RxJava disposes any later subscription added to the composite
        // immediately, so later pages are not delivered.
        disposables.dispose()
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    private fun onLoadError(t: Throwable) {
        view.showError()
    }

    private fun onDataLoaded(refreshing: Boolean, helper: PaginationHelper, data: List<UserShortInfo>) {
        if (refreshing)
            getItems().clear()

        val ds = getItems()

        ds.addAll(
            if (userId != 0L) {
                data.map { user -> UserItem(user) }
            } else {
                // Seeding from the last existing row stops a continuing letter from getting a
                // second header. For example, if the last row is "Anna" and the new page starts
                // with "Alex", no new 'A' header is added.
                var prevLetter =
                    (ds.items.lastOrNull() as? UserItem)?.user?.fullName?.firstOrNull()

                data.run {
                    val list = ArrayList<ListItem>()
                    // a letter header goes before each user whose name starts with a new letter
                    for (user in data) {
                        val letter = user.fullName?.firstOrNull()

                        if (letter != prevLetter) {
                            // A user with no name, or an empty one, gets no header and resets
                            // prevLetter to null. A following "Alex" then gets a fresh 'A' header
                            // even if the user before the nameless one also started with 'A'.
                            if (letter != null) {
                                list.add(LetterHeaderItem(letter))
                            }
                            prevLetter = letter
                        }

                        list.add(UserItem(user))
                    }
                    list
                }
            }
        )

        // The offset always moves by pageSize, not by data.size. With pageSize 50 and a 30-user
        // page, nextFrom still grows by 50.
        helper.setNextFrom(helper.nextFrom + helper.pageSize)
        // Only a full page keeps paging going. With pageSize 50, a page of 50 users allows another
        // load, and a page of 49 ends paging.
        helper.setHasMore(data.size >= helper.pageSize)
    }
}
