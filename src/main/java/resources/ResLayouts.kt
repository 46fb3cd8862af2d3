/*
 * Holds the layout ids for the same screens that ResIds covers. The view ids there are separate
 * constants from these layout ids.
 */
package resources

/**
 * Layout resource ids of the permission info screen, the country picker, the account chooser, the
 * consent lists and the code input.
 */
object ResLayouts {
    const val information = R.layout.information
    const val countries_fragment = R.layout.countries_fragment
    const val exchange_user_item = R.layout.exchange_user_item
    const val vk_consent_app_item = R.layout.vk_consent_app_item
    const val vk_scope_item = R.layout.vk_scope_item
    const val check_edit_text = R.layout.check_edit_text
}
