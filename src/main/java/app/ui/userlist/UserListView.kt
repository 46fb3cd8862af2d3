/*
 * Callbacks the presenter uses to configure pagination, report load errors and update the user
 * selection.
 */
package app.ui.userlist

import com.vk.dto.common.id.UserId
import com.vk.lists.PaginationHelper

interface UserListView {
    fun applyListConfig(builder: PaginationHelper.Builder): PaginationHelper
    fun showError()
    fun setSelectedUsers(users: Set<UserId>)
}
