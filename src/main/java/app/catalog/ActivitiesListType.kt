/*
 * A one-constant enum that Gson reads and writes as "activities_list".
 */
package app.catalog

import com.google.gson.annotations.SerializedName

enum class ActivitiesListType(private val value: String) {
    @SerializedName("activities_list")
    ACTIVITIES_LIST("activities_list")
}
