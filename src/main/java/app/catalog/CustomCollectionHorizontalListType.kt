package app.catalog

import yg.c_2

/**
 * Single-value type tag; the annotation string is the wire name matched during parsing.
 */
enum class CustomCollectionHorizontalListType(private val value: String) {
    @c_2("custom_collection_horizontal_list")
    CUSTOM_COLLECTION_HORIZONTAL_LIST("custom_collection_horizontal_list")
}
