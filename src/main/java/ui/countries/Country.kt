/*
 * A Country travels through Parcel2 as three strings, written by writeToParcel and read back by
 * CREATOR in the same order.
 */
package ui.countries

import serialize.Parcel2

/**
 * A country that a phone number can belong to: its dialing code without "+" ("7", "44"), its ISO
 * code ("RU") and its name.
 */
data class Country(
    val phoneCode: String,
    val isoCode: String,
    val name: String
) : Parcel2.BaseItem() {

    override fun writeToParcel(s: Parcel2) {
        s.writeString(phoneCode)
        s.writeString(isoCode)
        s.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<Country> {
            // Reads follow the write order: phone code, ISO code, name. A missing string fails the
            // non-null assertion with an exception.
            override fun createFromParcel(s: Parcel2): Any =
                Country(s.readString()!!, s.readString()!!, s.readString()!!)

            override fun newArray(size: Int): Array<Country?> = arrayOfNulls(size)
        }
    }
}
