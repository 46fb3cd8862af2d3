package app.catalog

import yg.c_2

/**
 * Single-value type tag; the annotation string is the wire name matched during parsing.
 */
enum class AppCardsHorizontalListType(private val value: String) {
    @c_2("app_cards_horizontal_list")
    APP_CARDS_HORIZONTAL_LIST("app_cards_horizontal_list")
}
