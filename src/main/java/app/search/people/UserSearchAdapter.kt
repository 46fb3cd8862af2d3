package app.search.people

import android.view.ViewGroup
import com.vk.lists.AbstractPaginatedAdapter
import app.users.UserShortInfo

/**
 * Адаптер списка результатов поиска людей.
 * Использует [AbstractPaginatedAdapter] для пагинации.
 */
internal class UserSearchAdapter(
    private val clickListener: (UserShortInfo) -> Unit
) : AbstractPaginatedAdapter<UserShortInfo, UserViewHolder>() {

    /**
     * Every holder shares the one click listener passed to the adapter, so clicks report the bound
     * user rather than a position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        return UserViewHolder(parent, clickListener)
    }

    /**
     * Binding takes the item through get, so positions follow the adapter's paginated list.
     */
    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.bind(get(position))
    }
}
