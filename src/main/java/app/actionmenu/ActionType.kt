package app.actionmenu

import res.ColorIds
import res.DrawableIds
import res.StringIds

/**
 * A vertical menu row type: its title, icon, tint attribute and a numeric id. Paired entries
 * (allow/disallow, show/hide, add/remove, both deletes) share one id, so the id alone cannot tell
 * the two states of a toggle apart; compare the enum constant itself when that matters.
 */
enum class ActionType(
    val titleRes: Int,
    val iconRes: Int,
    val tintAttr: Int,
    val id: Long
) {

    /**
     * Ids start at 4 and rise in declaration order, with each toggle pair taking a single value.
     */
    COPY(StringIds.copy, DrawableIds.copy, ColorIds.actionTint, 4),

    ALLOW_NOTIFICATIONS(StringIds.allowNotifications, DrawableIds.allowNotifications, ColorIds.actionTint, 5),

    DISALLOW_NOTIFICATIONS(StringIds.disallowNotifications, DrawableIds.disallowNotifications, ColorIds.actionTint, 5),

    REPORT(StringIds.report, DrawableIds.report, ColorIds.actionTint, 6),

    CLEAR_CACHE(StringIds.clearCache, DrawableIds.clearCache, ColorIds.actionTint, 7),

    /**
     * Both delete rows are red and share one icon; the presenter picks the game or mini app
     * version.
     */
    DELETE_GAME(StringIds.deleteGame, DrawableIds.delete, ColorIds.deleteTint, 8),

    DELETE_MINI_APP(StringIds.deleteMiniApp, DrawableIds.delete, ColorIds.deleteTint, 8),

    SHOW_DEBUG_MODE(StringIds.showDebugMode, DrawableIds.showDebugMode, ColorIds.actionTint, 9),

    HIDE_DEBUG_MODE(StringIds.hideDebugMode, DrawableIds.hideDebugMode, ColorIds.actionTint, 9),

    ADD_TO_PROFILE(StringIds.addToProfile, DrawableIds.addToProfile, ColorIds.actionTint, 10),

    REMOVE_FROM_PROFILE(StringIds.removeFromProfile, DrawableIds.removeFromProfile, ColorIds.actionTint, 10),

    ALLOW_BADGES(StringIds.allowBadges, DrawableIds.badges, ColorIds.actionTint, 11),

    DISALLOW_BADGES(StringIds.disallowBadges, DrawableIds.badges, ColorIds.actionTint, 11),

    /**
     * Row for adding to the home screen; it has the same title as the HOME horizontal button.
     */
    HOME(StringIds.home, DrawableIds.home, ColorIds.actionTint, 12),
}
