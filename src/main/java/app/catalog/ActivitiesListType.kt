package app.catalog

import yg.c_2

/**
 * Single-value type tag; the annotation string is the wire name matched during parsing.
 */
enum class ActivitiesListType(private val value: String) {
    @c_2("activities_list")
    ACTIVITIES_LIST("activities_list")
}
