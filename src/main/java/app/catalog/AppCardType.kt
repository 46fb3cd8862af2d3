package app.catalog

import yg.c_2

/**
 * Single-value type tag; the annotation string is the wire name matched during parsing.
 */
enum class AppCardType(private val value: String) {
    @c_2("app_card")
    APP_CARD("app_card")
}
