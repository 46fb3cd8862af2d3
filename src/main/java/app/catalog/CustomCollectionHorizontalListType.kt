/*
 * A one-constant enum that Gson reads from and writes as the JSON string
 * "custom_collection_horizontal_list".
 */
package app.catalog

import com.google.gson.annotations.SerializedName

enum class CustomCollectionHorizontalListType(private val value: String) {
    @SerializedName("custom_collection_horizontal_list")
    CUSTOM_COLLECTION_HORIZONTAL_LIST("custom_collection_horizontal_list")
}
