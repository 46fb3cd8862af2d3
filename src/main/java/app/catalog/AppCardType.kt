/*
 * A one-constant enum that Gson reads and writes as "app_card".
 */
package app.catalog

import com.google.gson.annotations.SerializedName

enum class AppCardType(private val value: String) {
    @SerializedName("app_card")
    APP_CARD("app_card")
}
