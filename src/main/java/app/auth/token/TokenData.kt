package app.auth.token

import serialize.Parcel2

/**
 * Sealed base for the token data types that Parcel2 can write. It also holds TokenCredentials,
 * whose three nullable strings travel in a fixed order.
 */
sealed class TokenData : Parcel2.BaseItem() {

    class TokenCredentials(val token: String?, val secret: String?, val hash: String?) : Parcel2.BaseItem() {

        override fun writeToParcel(s: Parcel2) = with(s) {
            writeString(token)
            writeString(secret)
            writeString(hash)
        }

        companion object {

            @JvmField
            val CREATOR = object : Parcel2.ItemCreator<TokenCredentials> {
                // Reads token, secret and hash in the order writeToParcel wrote them, and any of
                // them may be null.
                override fun createFromParcel(s: Parcel2) = TokenCredentials(s.readString(), s.readString(), s.readString())

                override fun newArray(size: Int) = arrayOfNulls<TokenCredentials>(size)
            }
        }
    }
}
