package app.catalog

import yg.c_2

/**
 * Single-value type tag; the annotation string is the wire name matched during parsing.
 */
enum class AppAndActionType(private val value: String) {
    @c_2("app_and_action")
    APP_AND_ACTION("app_and_action")
}
