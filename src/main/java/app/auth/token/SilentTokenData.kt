package app.auth.token

import serialize.Parcel2
import jalsavel.SilentTokenProviderInfo

/**
 * Token data for silent auth: a token, its uuid and a list of provider infos. All three are
 * written to a Parcel2 and read back in that order, and none of them may be null on read.
 */
internal class SilentTokenData(
    val silentToken: String,
    val silentTokenUuid: String,
    val silentTokenProviderInfoItems: List<SilentTokenProviderInfo>
) : TokenData() {

    override fun writeToParcel(s: Parcel2) = with(s) {
        writeString(silentToken)
        writeString(silentTokenUuid)
        // The list goes last, so the reader must take both strings before it.
        writeList(silentTokenProviderInfoItems)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<SilentTokenData> {
            override fun createFromParcel(s: Parcel2) = with(s) {
                SilentTokenData(
                    silentToken = readString()!!,
                    silentTokenUuid = readString()!!,
                    silentTokenProviderInfoItems = readList<SilentTokenProviderInfo>(SilentTokenProviderInfo::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<SilentTokenData>(size)
        }
    }
}
