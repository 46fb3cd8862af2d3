/*
 * Holds the name, phone and avatar URL for a fast login that needs no further input, and makes
 * them Parcel2-serializable through writeToParcel and CREATOR.
 */
package app.auth.silent

import serialize.Parcel2

data class FastLoginNoNeedData(
    val fullName: String?,
    val phone: String?,
    val avatarUrl: String?
) : Parcel2.BaseItem() {

    /**
     * Writes the three strings in a fixed order; createFromParcel reads them back in that same
     * order, so reordering either side swaps fields.
     */
    override fun writeToParcel(p: Parcel2) {
        p.writeString(fullName)
        p.writeString(phone)
        p.writeString(avatarUrl)
    }

    override fun toString(): String =
        "VkFastLoginNoNeedDataUserInfo(fullName=$fullName, phone=$phone, avatarUrl=$avatarUrl)"

    companion object {

        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<FastLoginNoNeedData> {
            override fun createFromParcel(p: Parcel2): FastLoginNoNeedData =
                FastLoginNoNeedData(
                    fullName = p.readString(),
                    phone = p.readString(),
                    avatarUrl = p.readString()
                )

            override fun newArray(count: Int): Array<FastLoginNoNeedData?> = arrayOfNulls(count)
        }
    }
}
