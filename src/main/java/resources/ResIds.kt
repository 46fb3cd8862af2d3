/*
 * Turns view ids into compile-time constants that can be used in when branches and annotations.
 * The constants are grouped by the screen they belong to, and the blank lines separate those
 * groups. Several names match names in ViewIds and hold the same ids.
 */
package resources

/**
 * View ids of the permission info screen, the country picker, the account chooser, the consent
 * lists and the code input.
 */
object ResIds {
    const val scroll_view = R.id.scroll_view
    const val shadow = R.id.shadow
    const val title = R.id.title
    const val avatar_placeholder = R.id.avatar_placeholder
    const val shimmer_container = R.id.shimmer_container
    const val user_shimmer_container = R.id.user_shimmer_container
    const val user_avatar_shimmer = R.id.user_avatar_shimmer
    const val username_shimmer = R.id.username_shimmer
    const val error_retry_container = R.id.error_retry_container
    const val retry = R.id.retry
    const val username = R.id.username
    const val user_city = R.id.user_city
    const val info_recycler = R.id.info_recycler
    const val allow = R.id.allow
    const val deny = R.id.deny
    const val status_container = R.id.status_container
    const val status_icon = R.id.status_icon
    const val status_title = R.id.status_title
    const val status_subtitle = R.id.status_subtitle
    const val status_button = R.id.status_button

    /**
     * toolbar, recycler and title here hold the same ids as the matching names in ViewIds, so
     * either object can be used to find those views.
     */
    const val toolbar = R.id.toolbar
    const val search_placeholder = R.id.search_placeholder
    const val recycler = R.id.recycler
    // the sheet of a material BottomSheetDialog
    const val bottom_sheet = R.id.design_bottom_sheet
    const val user_control = R.id.user_control
    const val user_name = R.id.user_name

    /**
     * These ids share their prefixes with the vk_consent_app_item and vk_scope_item layouts listed
     * in ResLayouts.
     */
    const val vk_consent_app_item_title = R.id.vk_consent_app_item_title
    const val vk_scope_item_icon = R.id.vk_scope_item_icon
    const val vk_scope_item_title = R.id.vk_scope_item_title
    const val vk_scope_item_description = R.id.vk_scope_item_description
    const val edit_text_error = R.id.edit_text_error
}
