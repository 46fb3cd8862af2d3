/*
 * Holds whether a tertiary button is shown and an optional text value, serialized through Parcel2.
 * writeTo writes show and then text, and the private constructor reads them back in that same
 * order, so the two must change together.
 */
package app.ui.button

import java.io.IOException
import serialize.Parcel2

data class TertiaryButtonConfig(
    val show: Boolean,
    val text: Int?
) : Parcel2.BaseItem() {

    @Throws(IOException::class)
    override fun writeTo(s: Parcel2) {
        s.writeBoolean(show)
        s.writeNullableInt(text)
    }

    companion object {
        val defaultConfig = TertiaryButtonConfig(false, null)

        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<TertiaryButtonConfig> {
            override fun createFromParcel(s: Parcel2) = TertiaryButtonConfig(s)
            override fun newArray(size: Int) = arrayOfNulls<TertiaryButtonConfig>(size)
        }
    }

    private constructor(s: Parcel2) : this(
        s.readBoolean(),
        s.readNullableInt()
    )
}
