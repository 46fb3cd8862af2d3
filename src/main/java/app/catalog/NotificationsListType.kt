package app.catalog

import yg.c_2

/**
 * Single-value type tag; the annotation string is the wire name matched during parsing.
 */
enum class NotificationsListType(private val value: String) {
    @c_2("notifications_list")
    NOTIFICATIONS_LIST("notifications_list")
}
