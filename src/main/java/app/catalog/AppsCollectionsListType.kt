/*
 * A one-constant enum that Gson reads and writes as "apps_collections_list".
 */
package app.catalog

import com.google.gson.annotations.SerializedName

enum class AppsCollectionsListType(private val value: String) {
    @SerializedName("apps_collections_list")
    APPS_COLLECTIONS_LIST("apps_collections_list")
}
