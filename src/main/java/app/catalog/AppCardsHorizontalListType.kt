/*
 * A one-constant enum that Gson reads and writes as "app_cards_horizontal_list".
 */
package app.catalog

import com.google.gson.annotations.SerializedName

enum class AppCardsHorizontalListType(private val value: String) {
    @SerializedName("app_cards_horizontal_list")
    APP_CARDS_HORIZONTAL_LIST("app_cards_horizontal_list")
}
