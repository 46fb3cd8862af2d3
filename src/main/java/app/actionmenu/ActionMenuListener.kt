/*
 * Declares the click callbacks that menu rows and strip buttons send back; ActionMenuPresenter
 * implements them.
 */
package app.actionmenu

interface ActionMenuListener {
    fun onActionMenuItemClick(otherAction: ActionType)
    fun onAboutClick()
    fun onHorizontalActionClick(horizontalAction: HorizontalAction)
    fun onRecommendationClick(recommendation: Recommendation)
}
