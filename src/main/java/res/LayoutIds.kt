/*
 * Gives layout ids as constants, some renamed (actionItem for vk_action_menu_item,
 * activityCustomAuth for vk_custom_auth_activity) and the rest under their file names. As const
 * values they can also serve as annotation arguments.
 */
package res

/**
 * Layout resource ids of the action menu, the auth views and activities, consent, friends picker
 * and subscription screens.
 */
object LayoutIds {
    const val actionItem = R.layout.vk_action_menu_item
    const val headerItem = R.layout.vk_action_menu_header
    const val recommendationsItem = R.layout.vk_action_menu_recommendations
    const val recommendationItem = R.layout.vk_action_menu_recommendation
    /**
     * HORIZONTAL_ACTIONS and HORIZONTAL_ACTION differ by one letter and point to different
     * layouts.
     */
    const val HORIZONTAL_ACTIONS = R.layout.vk_horizontal_actions
    const val HORIZONTAL_ACTION = R.layout.vk_horizontal_action
    const val activityCustomAuth = R.layout.vk_custom_auth_activity
    const val consent_sheet = R.layout.consent_sheet
    const val friends_picker = R.layout.friends_picker
    const val subscription_confirm_dialog_view = R.layout.subscription_confirm_dialog_view
    const val vk_auth_ask_password_view = R.layout.vk_auth_ask_password_view
    const val vk_auth_migration_item_view = R.layout.vk_auth_migration_item_view
    const val vk_auth_migration_view = R.layout.vk_auth_migration_view
    const val vk_auth_user_avatar_view = R.layout.vk_auth_user_avatar_view
    const val sub_app_migration_view = R.layout.sub_app_migration_view
    const val vk_consent_fragment = R.layout.vk_consent_fragment
}
