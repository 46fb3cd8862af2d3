/*
 * Button styles named in server JSON. Gson maps each one by its SerializedName, so renaming a
 * constant leaves the JSON format unchanged.
 */
package explore.styles

import com.google.gson.annotations.SerializedName

enum class ButtonType(private val value: String) {
    /**
     * Gson matches these lowercase strings; an unknown type deserializes as null.
     */
    @SerializedName("primary")    PRIMARY("primary"),
    @SerializedName("secondary")  SECONDARY("secondary"),
    @SerializedName("tertiary")   TERTIARY("tertiary"),
    @SerializedName("outline")    OUTLINE("outline");
}
