/*
 * A Gson model of a text value with an optional list of colors.
 */
package app.catalog

import com.google.gson.annotations.SerializedName

data class AppsDaldenixCatalogItemText(
    @SerializedName("value")
    val value: String,

    @SerializedName("colors")
    val colors: List<String>?
)
