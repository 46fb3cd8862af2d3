/*
 * Defines what the presenter asks of the menu screen: rows, the empty state and removing a
 * favourite.
 */
package app.actionmenu

interface ActionMenuView {
    fun showEmpty()
    fun showItems(items: List<OnboardingItem>)
    fun removeFavoriteById(id: String)
}
