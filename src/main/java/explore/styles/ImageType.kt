/*
 * Image kinds that Gson maps from lowercase JSON strings, each also storing that string privately.
 */
package explore.styles

import com.google.gson.annotations.SerializedName

enum class ImageType(private val value: String) {
    @SerializedName("app")      APP("app"),
    @SerializedName("square")   SQUARE("square"),
    @SerializedName("circle")   CIRCLE("circle"),
    @SerializedName("poster")   POSTER("poster"),
    @SerializedName("tv")       TV("tv");
}
