/*
 * Gson model of an icon style with optional color and vertical alignment, compared field by field.
 */
package explore.styles

import com.google.gson.annotations.SerializedName

class ExploreStyleIcon(

    @SerializedName("color")
    private val color: StyleColor? = null,

    @SerializedName("vertical_align")
    private val verticalAlign: VerticalAlign? = null

) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExploreStyleIcon) return false

        if (color != other.color) return false
        if (verticalAlign != other.verticalAlign) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field counts as 0, so an icon with neither field hashes to 0; 31 mixes the two
        // fields.
        var result = color?.hashCode() ?: 0
        result = 31 * result + (verticalAlign?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ExploreStylesStyleBaseIcon(color=$color, verticalAlign=$verticalAlign)"
    }
}
