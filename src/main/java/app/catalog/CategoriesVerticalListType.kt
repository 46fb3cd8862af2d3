/*
 * A one-constant enum that Gson reads and writes as "categories_vertical_list".
 */
package app.catalog

import com.google.gson.annotations.SerializedName

enum class CategoriesVerticalListType(private val value: String) {
    @SerializedName("categories_vertical_list")
    CATEGORIES_VERTICAL_LIST("categories_vertical_list")
}
