package app.actionmenu

import res.DrawableIds
import res.StringIds

/**
 * A vertical menu row type. The defaults give a plain row: not red, not blue, flat icon, no
 * counter.
 */
interface ActionType {
    val title: Int
    val iconRes: Int
    val red: Boolean get() = false
    val flatIcon: Boolean get() = true
    val blue: Boolean get() = false
    val badgeCount: Boolean get() = false
    val counter: Int get() = 0

    object COPY : ActionType {
        override val title = StringIds.TITLE_COPY
        override val iconRes = DrawableIds.ICON_COPY
    }

    /**
     * The notification icons are not flat, unlike most rows.
     */
    object ALLOW_NOTIFICATIONS : ActionType {
        override val title = StringIds.TITLE_ENABLE_NOTIFICATIONS
        override val iconRes = DrawableIds.ICON_MENU_NOTIFICATIONS_ON
        override val flatIcon = false
    }

    object ALLOW_BADGES : ActionType {
        override val title = StringIds.TITLE_ENABLE_BADGES
        override val iconRes = DrawableIds.ICON_BADGE_ADD
    }

    object DISALLOW_NOTIFICATIONS : ActionType {
        override val title = StringIds.TITLE_DISABLE_NOTIFICATIONS
        override val iconRes = DrawableIds.ICON_MENU_NOTIFICATIONS_OFF
        override val flatIcon = false
    }

    object DISALLOW_BADGES : ActionType {
        override val title = StringIds.TITLE_DISABLE_BADGES
        override val iconRes = DrawableIds.ICON_BADGE_DELETE
    }

    object REPORT : ActionType {
        override val title = StringIds.TITLE_REPORT
        override val iconRes = DrawableIds.ICON_REPORT
    }

    object CLEAR_CACHE : ActionType {
        override val title = StringIds.TITLE_CLEAR_CACHE
        override val iconRes = DrawableIds.ICON_CLEAR
    }

    /**
     * Both delete rows are red and share one icon; the presenter picks the game or mini app
     * version.
     */
    object DELETE_MINI_APP : ActionType {
        override val title = StringIds.TITLE_DELETE_MINI_APP
        override val iconRes = DrawableIds.ICON_DELETE
        override val red = true
    }

    object DELETE_GAME : ActionType {
        override val title = StringIds.TITLE_DELETE_GAME
        override val iconRes = DrawableIds.ICON_DELETE
        override val red = true
    }

    object SHOW_DEBUG_MODE : ActionType {
        override val title = StringIds.TITLE_SHOW_DEBUG_MODE
        override val iconRes = DrawableIds.ICON_DEBUG
    }

    object HIDE_DEBUG_MODE : ActionType {
        override val title = StringIds.TITLE_HIDE_DEBUG_MODE
        override val iconRes = DrawableIds.ICON_HIDE_DEBUG
    }

    /**
     * Profile rows are drawn in blue.
     */
    object ADD_TO_PROFILE : ActionType {
        override val title = StringIds.TITLE_ADD_TO_PROFILE
        override val iconRes = DrawableIds.ICON_ADD_TO_PROFILE
        override val blue = true
    }

    object REMOVE_FROM_PROFILE : ActionType {

        override val title = StringIds.TITLE_REMOVE_FROM_PROFILE
        override val iconRes = DrawableIds.ICON_REMOVE_FROM_PROFILE
        override val blue = true
    }

    /**
     * Row for adding to the home screen; it has the same title as the HOME horizontal button.
     */
    object HOME : ActionType {

        override val title = StringIds.TITLE_HOME
        override val iconRes = DrawableIds.ICON_FLAT_MORE_APPLICATIONS
    }
}
