/*
 * Gson model of a button style whose equality and hash rest only on its button type.
 */
package explore.styles

import com.google.gson.annotations.SerializedName

class ExploreStyleButton {
    @SerializedName("type")
    private lateinit var type: ButtonType

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExploreStyleButton) return false

        return type == other.type
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }

    override fun toString(): String {
        return "ExploreStylesStyleBaseButton(type=$type)"
    }
}
