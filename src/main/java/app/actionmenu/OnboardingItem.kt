package app.actionmenu

import app.common.ListItem

/**
 * Kinds of rows in the action menu list. The type value selects the view holder in
 * OnboardingAdapter. The fixed itemIds 1 to 3 must not collide with any ActionType id used by
 * OtherActions rows, or DiffUtil would pair unrelated rows.
 */
sealed class OnboardingItem(open val type: Int) : ListItem() {

    data class Recommendations(
        val data: List<Recommendation>,
    ) : OnboardingItem(1) {
        override val itemId: Long
            get() = 2
    }

    /**
     * canShowMore is true for mini apps: their header opens the about page.
     */
    data class Header(
        val title: String,
        val iconUrl: String,
        val canShowMore: Boolean
    ) : OnboardingItem(0) {
        override val itemId: Long
            get() = 1
    }

    data class HorizontalActions(
        val actions: List<HorizontalAction>,
    ) : OnboardingItem(2) {
        override val itemId: Long
            get() = 3
    }

    /**
     * showHint defaults to false. The presenter passes true for the profile row only on the single
     * refresh after recommendations have loaded.
     */
    data class OtherActions(
        val action: ActionType,
        val showHint: Boolean = false
    ) : OnboardingItem(3) {
        override val itemId: Long
            get() = action.id
    }

    companion object {
    }

}
