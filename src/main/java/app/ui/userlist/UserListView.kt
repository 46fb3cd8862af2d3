package app.ui.userlist

import com.vk.dto.common.id.UserId
import com.vk.lists.z_2

/**
 * Screen side of the user list, driven by UserListPresenter.
 */
interface UserListView {
    fun applyListConfig(builder: z_2.h_2): z_2
    fun showError()
    fun setSelectedUsers(users: Set<UserId>)
}
