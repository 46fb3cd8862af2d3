/*
 * Names the catalog action kinds; Gson maps each JSON type string to a constant through its
 * SerializedName annotation.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

enum class AppsCatalogActionType(private val value: String) {
    @SerializedName("open_url")
    OPEN_URL(
        value = "open_url"
    ),

    @SerializedName("open_mini_app")
    OPEN_MINI_APP(
        value = "open_mini_app"
    ),

    @SerializedName("open_game")
    OPEN_GAME(
        value = "open_game"
    )
}
