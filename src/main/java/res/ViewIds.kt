/*
 * Gives the view ids of several screens constant names. title, icon and recycler each appear
 * twice, in lower and upper case, with the same id, so code may use either spelling to reach the
 * same view.
 */
package res

/**
 * View ids of the action menu, identity, consent, friends picker and subscription screens.
 */
object ViewIds {
    const val title = R.id.title
    const val TITLE = R.id.title
    const val icon = R.id.icon
    const val ICON = R.id.icon
    const val SUBTITLE = R.id.subtitle
    const val RECYCLER = R.id.recycler
    const val recycler = R.id.recycler
    const val headerTitle = R.id.headerTitle
    const val chevron = R.id.chevron
    const val iconPlaceholder = R.id.iconPlaceholder
    const val recommendationsList = R.id.recommendationsList
    const val shimmer = R.id.shimmer
    const val selected = R.id.selected
    const val add = R.id.add
    const val vk_apps_vkc_continue = R.id.vk_apps_vkc_continue
    const val btn_more = R.id.btn_more
    const val tv_terms = R.id.tv_terms
    const val consent_view = R.id.consent_view
    const val toolbar = R.id.toolbar
    const val confirm = R.id.confirm
    const val fragment_container = R.id.fragment_container
    const val image = R.id.image
    const val description = R.id.description
    const val payment_settings = R.id.payment_settings
    /**
     * The Kotlin name is camel case, while the resource keeps the name scope_check_box.
     */
    const val scopeCheckBox = R.id.scope_check_box
}
