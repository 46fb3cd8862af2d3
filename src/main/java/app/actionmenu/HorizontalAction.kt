/*
 * Lists the buttons of the menu's horizontal strip, each with a title string resource and an icon
 * drawable resource.
 */
package app.actionmenu

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import res.DrawableIds
import res.StringIds

/**
 * Paired entries are not shown together: presenter toggles pick the favourites, recommendation and
 * games-or-services variants from current state.
 */
enum class HorizontalAction(@StringRes val titleRes: Int, @DrawableRes val iconRes: Int) {
    SHARE(StringIds.TITLE_SHARE, DrawableIds.ICON_SHARE),
    ADD_TO_FAVORITES(StringIds.TITLE_ADD_TO_FAVORITES, DrawableIds.ICON_ADD_TO_FAVORITES),
    REMOVE_FROM_FAVORITES(StringIds.TITLE_REMOVE_FROM_FAVORITES, DrawableIds.ICON_REMOVE_FROM_FAVORITES),
    HOME(StringIds.TITLE_HOME, DrawableIds.ICON_HOME),
    ALL_SERVICES(StringIds.TITLE_ALL_SERVICES, DrawableIds.ICON_ALL_SERVICES),
    ALL_GAMES(StringIds.TITLE_ALL_GAMES, DrawableIds.ICON_ALL_GAMES),
    REMOVE_FROM_RECOMMENDATION(StringIds.TITLE_REMOVE_FROM_RECOMMENDATION, DrawableIds.ICON_REMOVE_FROM_RECOMMENDATION),
    ADD_TO_RECOMMENDATION(StringIds.TITLE_ADD_TO_RECOMMENDATION, DrawableIds.ICON_ADD_TO_RECOMMENDATION)
}
