/*
 * Gson model of a text style with optional color and font weight; equality, hash and text form use
 * both fields.
 */
package explore.styles

import com.google.gson.annotations.SerializedName

class ExploreStyleText(

    @SerializedName("color")
    private val color: StyleColor? = null,

    @SerializedName("weight")
    private val weight: FontWeight? = null

) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExploreStyleText) return false

        if (color != other.color) return false
        if (weight != other.weight) return false

        return true
    }

    override fun hashCode(): Int {
        // Null fields count as 0; the color hash is multiplied by 31 before the weight hash is
        // added.
        var result = color?.hashCode() ?: 0
        result = 31 * result + (weight?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ExploreStylesStyleBaseText(color=$color, weight=$weight)"
    }
}
