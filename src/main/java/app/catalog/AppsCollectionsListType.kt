package app.catalog

import yg.c_2

/**
 * Single-value type tag; the annotation string is the wire name matched during parsing.
 */
enum class AppsCollectionsListType(private val value: String) {
    @c_2("apps_collections_list")
    APPS_COLLECTIONS_LIST("apps_collections_list")
}
