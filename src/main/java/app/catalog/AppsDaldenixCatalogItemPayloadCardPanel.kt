/*
 * A Gson model of a catalog card panel. Its title and background colors are typed non-null, while
 * the subtitle, arrow colors and button are nullable.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class AppsDaldenixCatalogItemPayloadCardPanel(
    @SerializedName("title")
    val title: AppsDaldenixCatalogItemText,

    @SerializedName("background_color")
    val backgroundColor: List<String>,

    @SerializedName("subtitle")
    val subtitle: AppsDaldenixCatalogItemText?,

    @SerializedName("arrow_color")
    val arrowColor: List<String>?,

    @SerializedName("button")
    val button: AppsCatalogPromoBannerButton?
)
