/*
 * Gson target for a city list reply: a count plus the parsed city items.
 */
package database

import com.google.gson.annotations.SerializedName

data class DatabaseGetCitiesResponse(
    @SerializedName("count")
    val count: Int,
    @SerializedName("items")
    val items: List<DatabaseCity>
)
