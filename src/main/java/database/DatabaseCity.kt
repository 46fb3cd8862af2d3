/*
 * Holds one city as Gson reads it from JSON, each field taken from its annotated key; area, region
 * and important may be null.
 */
package database

import contacts.ContactStatus
import com.google.gson.annotations.SerializedName

data class DatabaseCity(
    @SerializedName("id")
    val id: Int,

    @SerializedName("title")
    val title: String,

    @SerializedName("area")
    val area: String?,

    @SerializedName("region")
    val region: String?,

    @SerializedName("important")
    val important: ContactStatus?
)
