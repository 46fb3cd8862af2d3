package app.ui.userlist

import com.vk.dto.common.id.UserId
import com.vk.lists.t_2
import com.vk.lists.z_2
import fx.Observable
import gx.b_2
import gy.p_2
import gy.r0_2
import app.users.UserShortInfo
import superapp.bridge.ServiceLocator

/**
 * A nonzero userId loads that user's list without letter headers; zero loads the other list with
 * headers.
 */
class UserListPresenter(private val view: UserListView, private val userId: Long) :
    z_2.l_2 {
    private var items: t_2<ListItem> = t_2()
    private val disposables = b_2()

    private var paused: Boolean = false

    override fun A(offset: Int, helper: z_2): Observable<List<UserShortInfo>> {
        return if (userId != 0L) {
            ServiceLocator.getComponents().getCurrency().loadUsers(userId, offset, helper.H())
        } else {
            ServiceLocator.getComponents().getRequests().loadUsers(offset, helper.H())
        }
    }

    /**
     * A reload always starts again from offset 0.
     */
    override fun Z(helper: z_2, withPlaceholder: Boolean): Observable<List<UserShortInfo>> {
        return A(0, helper)
    }

    override fun d2(observable: Observable<List<UserShortInfo>>, refreshing: Boolean, helper: z_2) {
        disposables.b(
            observable.f0(
                { onDataLoaded(refreshing, helper, it) },
                ::onLoadError
            )
        )
    }

    fun selectUsersIfAllowed(userIds: Set<UserId>) {
        // While paused, selections passed here are dropped; selectUsers always applies them.
        if (!paused) {
            view.setSelectedUsers(r0_2.k(p_2.S(userIds)))
        }
    }

    fun selectUsers(userIds: Set<UserId>) {
        view.setSelectedUsers(userIds)
    }

    fun getItems(): t_2<ListItem> {
        return items
    }

    fun setupList() {
        view.applyListConfig(z_2.D(this).e(50).f(10))
    }

    fun dispose() {
        disposables.e()
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    private fun onLoadError(t: Throwable) {
        view.showError()
    }

    private fun onDataLoaded(refreshing: Boolean, helper: z_2, data: List<UserShortInfo>) {
        if (refreshing)
            // A refresh clears old rows before the new page is added.
            getItems().clear()

        val ds = getItems()

        ds.c(
            if (userId != 0L) {
                data.map { user -> UserItem(user) }
            } else {
                // Starts from the last loaded user's first letter so a page continuing the same
                // letter adds no repeated header.
                var prevLetter =
                    (p_2.d0(ds.d) as? UserItem)?.user?.fullName?.firstOrNull()

                data.run {
                    val list = ArrayList<ListItem>()
                    // a letter header goes before each user whose name starts with a new letter
                    for (user in data) {
                        val letter = user.fullName?.firstOrNull()

                        if (letter != prevLetter) {
                            // A user with no name gets no header but still resets prevLetter, so
                            // the next named user gets one.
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

        // Moves the offset forward by one page size, e.g. 50 to 100.
        helper.M(helper.F() + helper.H())
        // A page shorter than the page size means no more data.
        helper.N(data.size >= helper.H())
    }
}
