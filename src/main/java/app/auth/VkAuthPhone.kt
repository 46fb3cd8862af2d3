/*
 * Holds a phone number as a country plus the digits after its code, and writes and reads itself
 * through Parcel2.
 */
package app.auth

import serialize.Parcel2
import java.io.IOException
import ui.countries.Country

data class VkAuthPhone(
    val country: Country,
    val phoneWithoutCode: String
) : Parcel2.BaseItem() {

    /**
     * Built on each read. For example, phone code 7 and digits "123" give "+7123".
     */
    val fullPhone: String get() = formatFullPhone(country, phoneWithoutCode)

    @Throws(IOException::class)
    override fun writeToParcel(s: Parcel2) {
        // The country is written before the number, and create reads them back in that same order.
        s.writeParcelable(country)
        s.writeString(phoneWithoutCode)
    }

    companion object {
        fun formatFullPhone(country: Country, phoneWithoutCode: String): String =
            "${formatCountryCode(country)}$phoneWithoutCode"

        fun formatCountryCode(country: Country): String = "+${country.phoneCode}"

        @JvmField
        val CREATOR: Parcel2.ItemCreator<VkAuthPhone> = object : Parcel2.ItemCreator<VkAuthPhone> {
            override fun create(s: Parcel2): VkAuthPhone {
                // The !! throws if the stored country or number comes back null.
                val country = s.readParcelable<Country>(Country::class.java.classLoader)!!
                val phoneWithoutCode = s.readString()!!

                return VkAuthPhone(country, phoneWithoutCode)
            }

            override fun newArray(size: Int): Array<VkAuthPhone?> {
                return arrayOfNulls(size)
            }
        }
    }
}
