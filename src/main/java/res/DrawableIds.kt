/*
 * Gives drawable ids under two naming schemes whose members share values, plus identity,
 * navigation and phone icons. Because aliases are equal Ints, a when over these ids matches only
 * the first of two branches with the same value.
 */
package res

/**
 * Drawable resource ids of the action menu, identity cards, friends picker, phone access and
 * custom tabs.
 */
object DrawableIds {
    /**
     * The upper-case ICON_ set covers every action, including share, favorites, all services, all
     * games and recommendations.
     */
    const val ICON_COPY = R.drawable.ic_action_copy
    const val ICON_MENU_NOTIFICATIONS_ON = R.drawable.ic_action_notifications_on
    const val ICON_MENU_NOTIFICATIONS_OFF = R.drawable.ic_action_notifications_off
    const val ICON_BADGE_ADD = R.drawable.ic_action_badge_add
    const val ICON_BADGE_DELETE = R.drawable.ic_action_badge_delete
    const val ICON_REPORT = R.drawable.ic_action_report
    const val ICON_CLEAR = R.drawable.ic_action_clear
    const val ICON_DELETE = R.drawable.ic_action_delete
    const val ICON_DEBUG = R.drawable.ic_action_debug
    const val ICON_HIDE_DEBUG = R.drawable.ic_action_hide_debug
    const val ICON_ADD_TO_PROFILE = R.drawable.ic_action_add_to_profile
    const val ICON_REMOVE_FROM_PROFILE = R.drawable.ic_action_remove_from_profile
    const val ICON_FLAT_MORE_APPLICATIONS = R.drawable.ic_action_more_apps
    const val ICON_SHARE = R.drawable.ic_action_share
    const val ICON_ADD_TO_FAVORITES = R.drawable.ic_action_add_to_favorites
    const val ICON_REMOVE_FROM_FAVORITES = R.drawable.ic_action_remove_from_favorites
    const val ICON_HOME = R.drawable.ic_action_home
    const val ICON_ALL_SERVICES = R.drawable.ic_action_all_services
    const val ICON_ALL_GAMES = R.drawable.ic_action_all_games
    const val ICON_ADD_TO_RECOMMENDATION = R.drawable.ic_action_add_to_recommendation
    const val ICON_REMOVE_FROM_RECOMMENDATION = R.drawable.ic_action_remove_from_recommendation

    /**
     * The lower-case aliases reuse the ICON_ drawables for a subset of the actions; badges is the
     * add-badge icon, and no alias names the delete-badge icon.
     */
    const val copy = R.drawable.ic_action_copy
    const val allowNotifications = R.drawable.ic_action_notifications_on
    const val disallowNotifications = R.drawable.ic_action_notifications_off
    const val badges = R.drawable.ic_action_badge_add
    const val report = R.drawable.ic_action_report
    const val clearCache = R.drawable.ic_action_clear
    const val delete = R.drawable.ic_action_delete
    const val showDebugMode = R.drawable.ic_action_debug
    const val hideDebugMode = R.drawable.ic_action_hide_debug
    const val addToProfile = R.drawable.ic_action_add_to_profile
    const val removeFromProfile = R.drawable.ic_action_remove_from_profile
    const val home = R.drawable.ic_action_more_apps

    /**
     * SELECTED_CHECK is a separate check mark from selectedIcon. The tints of selectedIcon and
     * addIcon in ColorIds, selectedIconTint and addIconTint, resolve to the same attribute.
     */
    const val selectedIcon = R.drawable.ic_identity_selected
    const val addIcon = R.drawable.ic_identity_add
    const val SELECTED_CHECK = R.drawable.ic_done_24
    const val ic_back = R.drawable.ic_back
    const val phone_icon = R.drawable.ic_phone_access
    const val closeIcon = R.drawable.ic_close
}
