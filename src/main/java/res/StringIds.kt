/*
 * Gives string ids for several screens, with the action menu titles under two naming schemes that
 * share values. Aliases are equal Ints, so in a when over these ids only the first of two equal
 * branches matches. Names otherwise follow their resources, misspellings included.
 */
package res

/**
 * String resource ids of the action menu, the mini-app screens, identity cards and the auth views.
 */
object StringIds {
    /**
     * The TITLE_ set covers every action. Delete has separate mini-app and game titles, and
     * notifications and badges each have an enable title and a disable title.
     */
    const val TITLE_COPY = R.string.vk_action_copy
    const val TITLE_ENABLE_NOTIFICATIONS = R.string.vk_action_enable_notifications
    const val TITLE_DISABLE_NOTIFICATIONS = R.string.vk_action_disable_notifications
    const val TITLE_ENABLE_BADGES = R.string.vk_action_enable_badges
    const val TITLE_DISABLE_BADGES = R.string.vk_action_disable_badges
    const val TITLE_REPORT = R.string.vk_action_report
    const val TITLE_CLEAR_CACHE = R.string.vk_action_clear_cache
    const val TITLE_DELETE_MINI_APP = R.string.vk_action_delete_mini_app
    const val TITLE_DELETE_GAME = R.string.vk_action_delete_game
    const val TITLE_SHOW_DEBUG_MODE = R.string.vk_action_show_debug_mode
    const val TITLE_HIDE_DEBUG_MODE = R.string.vk_action_hide_debug_mode
    const val TITLE_ADD_TO_PROFILE = R.string.vk_action_add_to_profile
    const val TITLE_REMOVE_FROM_PROFILE = R.string.vk_action_remove_from_profile
    const val TITLE_HOME = R.string.vk_action_home
    const val TITLE_SHARE = R.string.vk_action_share
    const val TITLE_ADD_TO_FAVORITES = R.string.vk_action_add_to_favorites
    const val TITLE_REMOVE_FROM_FAVORITES = R.string.vk_action_remove_from_favorites
    const val TITLE_ALL_SERVICES = R.string.vk_action_all_services
    const val TITLE_ALL_GAMES = R.string.vk_action_all_games
    const val TITLE_ADD_TO_RECOMMENDATION = R.string.vk_action_add_to_recommendation
    const val TITLE_REMOVE_FROM_RECOMMENDATION = R.string.vk_action_remove_from_recommendation

    /**
     * The lower-case aliases cover only the actions up to home; share, favorites, all services,
     * all games and recommendations exist only as TITLE_ constants.
     */
    const val copy = R.string.vk_action_copy
    const val allowNotifications = R.string.vk_action_enable_notifications
    const val disallowNotifications = R.string.vk_action_disable_notifications
    const val allowBadges = R.string.vk_action_enable_badges
    const val disallowBadges = R.string.vk_action_disable_badges
    const val report = R.string.vk_action_report
    const val clearCache = R.string.vk_action_clear_cache
    const val deleteMiniApp = R.string.vk_action_delete_mini_app
    const val deleteGame = R.string.vk_action_delete_game
    const val showDebugMode = R.string.vk_action_show_debug_mode
    const val hideDebugMode = R.string.vk_action_hide_debug_mode
    const val addToProfile = R.string.vk_action_add_to_profile
    const val removeFromProfile = R.string.vk_action_remove_from_profile
    const val home = R.string.vk_action_home

    const val phone_access_title = R.string.phone_access_title
    const val phone_access_description = R.string.phone_access_description
    const val vk_apps_access_allow = R.string.vk_apps_access_allow
    const val vk_apps_access_disallow = R.string.vk_apps_access_disallow

    const val consent_title = R.string.consent_title
    /**
     * vk_apps_error_has_occured and appsErrorHasOccured are one string under two names;
     * common_network_error differs from ResStrings.vk_common_network_error.
     */
    const val vk_apps_error_has_occured = R.string.vk_apps_error_has_occured
    const val appsErrorHasOccured = R.string.vk_apps_error_has_occured
    const val shareTitle = R.string.share_title
    /**
     * emptyIdentityMessage and identityMessage are separate strings, so the empty case has its own
     * text.
     */
    const val emptyIdentityMessage = R.string.vk_identity_empty_message
    const val identityMessage = R.string.vk_identity_message
    const val app_added_to_community = R.string.app_added_to_community
    const val common_network_error = R.string.common_network_error
    const val permissionRequestTitle = R.string.permission_request_title
    const val permissionRequestMessage = R.string.permission_request_message

    /**
     * select_friend and select_friends are two plain strings, not a plurals resource like those in
     * PeriodIds, so the choice between them is left to the caller.
     */
    const val games_invite_friends = R.string.games_invite_friends
    const val select_friend = R.string.select_friend
    const val select_friends = R.string.select_friends
    const val navigate_back = R.string.navigate_back
    /**
     * error is vk_error, not either of the error strings above.
     */
    const val error = R.string.vk_error

    /**
     * The subscription strings keep their resource names, including the spelling of
     * vk_in_paiment_settings.
     */
    const val vk_create_subscription_title = R.string.vk_create_subscription_title
    const val vk_in_paiment_settings = R.string.vk_in_paiment_settings
    const val vk_subscription_payment_info = R.string.vk_subscription_payment_info
    const val vk_create_subscription_confirm = R.string.vk_create_subscription_confirm
    const val vk_create_subscription_dismiss = R.string.vk_create_subscription_dismiss

    const val mailru_label = R.string.mailru_label
    const val mailru_hint = R.string.mailru_hint
    const val sub_app_migration_title = R.string.sub_app_migration_title

    // VkAskPasswordView: its description and the "not my account" sheet
    const val title = R.string.vk_not_my_account_title
    /**
     * subtitle and positive_button, like title above, are the not-my-account strings despite their
     * generic names; password_by_email and description belong to the ask-password view itself.
     */
    const val subtitle = R.string.vk_not_my_account_subtitle
    const val positive_button = R.string.vk_not_my_account_positive
    const val password_by_email = R.string.vk_ask_password_by_email
    const val description = R.string.vk_ask_password_description
    const val vk_consent_legal = R.string.vk_consent_legal
}
