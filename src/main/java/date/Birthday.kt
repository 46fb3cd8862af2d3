/*
 * A date of birth that travels through Parcel2 as three ints.
 */
package date

import serialize.Parcel2

/**
 * A date of birth; month 1..12.
 */
data class Birthday(val day: Int, val month: Int, val year: Int) : Parcel2.BaseItem() {

    override fun writeToParcel(s: Parcel2) {
        s.writeInt(day)
        s.writeInt(month)
        s.writeInt(year)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<Birthday> {
            // Reads back in the order writeToParcel wrote them (day, month, year); changing one
            // order without the other swaps the fields.
            override fun createFromParcel(s: Parcel2) = Birthday(s.readInt(), s.readInt(), s.readInt())

            override fun newArray(size: Int) = arrayOfNulls<Birthday>(size)
        }
    }
}
