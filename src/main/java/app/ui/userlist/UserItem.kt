/*
 * A list row that wraps one user's short info.
 */
package app.ui.userlist

import app.users.UserShortInfo

class UserItem(val user: UserShortInfo) : ListItem()
