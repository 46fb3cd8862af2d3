/*
 * Gives the auth views' ids compile-time constant names, each equal to the R.id of the same name,
 * so the views and their activities look them up in one place. Changing a value here changes every
 * lookup that goes through this object. The names are kept exactly as the resource names.
 */
package mk

import res.R

/**
 * View ids of the auth views (ask password, migration, avatar, consent) and their activities.
 */
object ResourceIds {
    const val name = R.id.name
    const val phone = R.id.phone
    const val description = R.id.description
    const val error_view = R.id.error_view
    const val password_container = R.id.password_container
    const val avatar_view = R.id.avatar_view
    const val not_my_account = R.id.not_my_account
    const val next = R.id.next
    const val user_group = R.id.user_group
    const val icon = R.id.icon
    const val text = R.id.text
    const val fast_login_view = R.id.fast_login_view
    /**
     * The same id as fast_login_view under a second name.
     */
    const val fastLoginView = R.id.fast_login_view
    const val avatar_placeholder = R.id.avatar_placeholder
    const val selected_icon = R.id.selected_icon
    const val migration_items = R.id.migration_items
    const val title = R.id.title
    const val migration_shadow = R.id.migration_shadow
    const val migration_scroll_view = R.id.migration_scroll_view
    const val underlay_container = R.id.underlay_container
    const val toolbar = R.id.toolbar
    const val vk_consent_view = R.id.vk_consent_view
}
