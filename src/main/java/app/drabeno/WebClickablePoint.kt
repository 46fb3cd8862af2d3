/*
 * A single integer x/y point that can be built from JSON or moved through Parcel2, with equality
 * and hashing based on both coordinates.
 */
package app.drabeno

import org.json.JSONObject
import serialize.Parcel2

class WebClickablePoint(
        private val pointX: Int,
        private val pointY: Int
) : Parcel2.BaseItem() {

    /**
     * Reads x and then y, the same order writeToParcel writes them; changing the order on only one
     * side would swap the coordinates.
     */
    constructor(s: Parcel2) : this(
            s.readInt(),
            s.readInt()
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebClickablePoint) return false

        if (pointX != other.pointX) return false
        if (pointY != other.pointY) return false

        return true
    }

    /**
     * Order matters here: (1, 2) hashes to 33 while (2, 1) hashes to 63.
     */
    override fun hashCode(): Int =
            31 * pointX + pointY

    override fun writeToParcel(s: Parcel2) {
        s.writeInt(pointX)
        s.writeInt(pointY)
    }

    override fun toString(): String =
            "WebClickablePoint(x=$pointX, y=$pointY)"

    companion object {
        @JvmField
        val CREATOR: Parcel2.ItemCreator<WebClickablePoint> = object : Parcel2.ItemCreator<WebClickablePoint> {
            override fun create(s: Parcel2) =
                    WebClickablePoint(s)

            override fun newArray(size: Int) =
                    arrayOfNulls<WebClickablePoint>(size)
        }

        /**
         * A missing or non-numeric x or y becomes 0 rather than failing.
         */
        fun fromJson(json: JSONObject) = WebClickablePoint(
                json.optInt("x", 0),
                json.optInt("y", 0)
        )
    }
}
