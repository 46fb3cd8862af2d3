package app.actionmenu

/**
 * Kinds of rows in the action menu list.
 */
sealed class OnboardingItem {
    data class Header(
            val title: String,
            val iconUrl: String,
            val isMiniApp: Boolean
    ) : OnboardingItem()

    data class Recommendations(val recommendations: List<Recommendation>) : OnboardingItem()
    /**
     * stat defaults to true. The presenter passes false for the profile row except on the single
     * refresh after recommendations have loaded.
     */
    data class OtherActions(val type: ActionType, val stat: Boolean = true) : OnboardingItem()
    data class HorizontalActions(val actions: List<HorizontalAction>) : OnboardingItem()

    object AllApps : OnboardingItem()
    object Loading : OnboardingItem()
}
