/*
 * Gson model of an image style: required type, optional vertical alignment, compared field by
 * field.
 */
package explore.styles

import com.google.gson.annotations.SerializedName

class ExploreStyleImage {

    @SerializedName("type")
    private lateinit var type: ImageType

    @SerializedName("vertical_align")
    private var verticalAlign: VerticalAlign? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExploreStyleImage) return false

        if (type != other.type) return false
        if (verticalAlign != other.verticalAlign) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // A null alignment adds 0, so the hash is then 31 times the type's hash.
        result = 31 * result + (verticalAlign?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ExploreStylesStyleBaseImage(type=$type, verticalAlign=$verticalAlign)"
    }
}
