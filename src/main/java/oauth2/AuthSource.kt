/*
 * Defines two serializable sources of authorization, one carrying a token and one carrying a
 * package name; each writes its single string to a Parcel2, and its CREATOR reads that string back
 * from the same position.
 */
package oauth2

import serialize.Parcel2

sealed class AuthSource : Parcel2.BaseItem() {

    class TokenSource(val token: String?) : AuthSource() {

        override fun serializeTo(dest: Parcel2) {
            dest.writeString(token)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcel2.ItemCreator<TokenSource> {
                override fun newArray(size: Int) = arrayOfNulls<TokenSource>(size)

                override fun create(src: Parcel2): TokenSource {
                    return TokenSource(src.readString())
                }
            }
        }
    }

    class PackageSource(val packageName: String) : AuthSource() {

        override fun serializeTo(dest: Parcel2) {
            dest.writeString(packageName)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcel2.ItemCreator<PackageSource> {
                override fun newArray(size: Int) = arrayOfNulls<PackageSource>(size)

                override fun create(src: Parcel2): PackageSource {
                    // The value is asserted non-null on read, so a parcel holding a null string
                    // here throws instead of yielding a PackageSource.
                    return PackageSource(src.readString()!!)
                }
            }
        }
    }
}
