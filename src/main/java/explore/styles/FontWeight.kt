/*
 * Font weights that Gson reads from the lowercase JSON strings light, regular and medium.
 */
package explore.styles

import com.google.gson.annotations.SerializedName

enum class FontWeight (private val value: String) {
    @SerializedName("light")    LIGHT("light"),
    @SerializedName("regular")  REGULAR("regular"),
    @SerializedName("medium")   MEDIUM("medium");
}
