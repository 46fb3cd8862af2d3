package app.catalog

import yg.c_2

/**
 * Single-value type tag; the annotation string is the wire name matched during parsing.
 */
enum class CategoriesVerticalListType(private val value: String) {
    @c_2("categories_vertical_list")
    CATEGORIES_VERTICAL_LIST("categories_vertical_list")
}
