/*
 * Palette colour names read from JSON by Gson through SerializedName. The constant names can
 * change, but the annotation strings decide which JSON values match; an unknown name reads as
 * null.
 */
package explore.styles

import com.google.gson.annotations.SerializedName

enum class StyleColor(private val value: String) {
    /**
     * The named colours of the client's palette, as Gson reads them from JSON.
     */
    @SerializedName("accent")          ACCENT("accent"),
    @SerializedName("text_primary")    TEXT_PRIMARY("text_primary"),
    @SerializedName("text_secondary")  TEXT_SECONDARY("text_secondary"),
    @SerializedName("icon_secondary")  ICON_SECONDARY("icon_secondary");
}
