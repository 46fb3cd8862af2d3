/*
 * Vertical positions that Gson reads from the JSON strings top, center and bottom.
 */
package explore.styles

import com.google.gson.annotations.SerializedName

enum class VerticalAlign (private val value: String) {
    @SerializedName("top")      TOP("top"),
    @SerializedName("center")   CENTER("center"),
    @SerializedName("bottom")   BOTTOM("bottom");
}
