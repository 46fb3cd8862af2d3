package app.auth.token

import serialize.Parcel2

/**
 * Token data keyed by a sid, with optional nested credentials. It is written to a Parcel2 and read
 * back in the same field order.
 */
internal class SidTokenData(
        val sid: String,
        val credentials: TokenData.TokenCredentials?
) : TokenData() {

    override fun writeToParcel(s: Parcel2) = with(s) {
        writeString(sid)
        // Credentials are written as a nested item and may be null.
        writeParcelable(credentials)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<SidTokenData> {
            override fun createFromParcel(s: Parcel2) = with(s) {
                SidTokenData(
                        sid = readString()!!,
                        credentials = readParcelable(TokenData.TokenCredentials::class.java.classLoader)
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<SidTokenData>(size)
        }
    }
}
