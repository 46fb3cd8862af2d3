/*
 * Callbacks the action menu calls for its rows and buttons, one method per action. Most come in
 * pairs: enable and disable, add and remove, show and hide.
 */
package menu

import app.model.WebApiApplication

/** What the browser does for the action menu's rows and buttons. */
interface ActionMenuCallback {
    fun dismiss()
    /**
     * copy and share take a title that may be null.
     */
    fun copy(title: String?)
    fun share(title: String?)
    fun openUrl(url: String)
    fun enableNotifications()
    fun disableNotifications()
    fun enableBadges()
    fun disableBadges()
    fun report()
    fun clearCache()
    fun delete()
    fun showDebugMenu()
    fun hideDebugMenu()
    fun addToProfile()
    fun removeFromProfile()
    fun addToHomeScreen()
    fun addToFavorites()
    fun removeFromFavorites()
    fun openAllServices()
    fun openAllGames()
    /**
     * Sets or clears the recommendation for the app whose id is appId.
     */
    fun setRecommendation(appId: Long, recommended: Boolean)
    fun openRecommendation(app: WebApiApplication)
}
