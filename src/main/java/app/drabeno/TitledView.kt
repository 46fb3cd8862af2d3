/*
 * A sticker's placement as four floats. They are written to and read from Parcel2 in a fixed order
 * and parsed from JSON with zero defaults.
 */
package app.drabeno

import org.json.JSONObject
import serialize.Parcel2

/**
 * Where a sticker stands on the story: its shift, turn and width relative to the story.
 */
class TitledView(
        private val translationX: Float,
        private val translationY: Float,
        private val rotation: Float,
        private val relationWidth: Float
) : Parcel2.BaseItem() {

    /**
     * Reads translationX, translationY, rotation and relationWidth, the order that writeToParcel
     * writes them.
     */
    constructor(s: Parcel2) : this(s.readFloat(), s.readFloat(), s.readFloat(), s.readFloat())

    override fun writeToParcel(s: Parcel2) {
        s.writeFloat(translationX)
        s.writeFloat(translationY)
        s.writeFloat(rotation)
        s.writeFloat(relationWidth)
    }

    /**
     * In fromJson, a null object gives all zeros. For example, {"rotation": 90} gives (0, 0, 90,
     * 0), with the width also 0.
     */
    companion object {
        @JvmField
        val CREATOR: Parcel2.ItemCreator<TitledView> = object : Parcel2.ItemCreator<TitledView> {
            override fun create(s: Parcel2) = TitledView(s)

            override fun newArray(size: Int) = arrayOfNulls<TitledView>(size)
        }

        /** Missing values are 0. */
        fun fromJson(json: JSONObject?) = TitledView(
                json?.optDouble("translation_x", 0.0)?.toFloat() ?: 0f,
                json?.optDouble("translation_y", 0.0)?.toFloat() ?: 0f,
                json?.optDouble("rotation", 0.0)?.toFloat() ?: 0f,
                json?.optDouble("relation_width", 0.0)?.toFloat() ?: 0f
        )
    }
}
