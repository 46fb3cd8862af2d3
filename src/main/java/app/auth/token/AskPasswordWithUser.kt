/*
 * A LoginData built from a password and a known user's credentials, with the other LoginData
 * arguments fixed as constants. Only those two values are parcelled, password first and then
 * credentials.
 */
package app.auth.token

import serialize.Parcel2

internal class AskPasswordWithUser(password: String?, user: TokenData.TokenCredentials) :
    LoginData("", password, false, user) {

    /**
     * The constant constructor arguments are not written; createFromParcel rebuilds them.
     */
    override fun writeToParcel(dest: Parcel2) {
        dest.writeString(password)
        dest.writeParcelable(credentials)
    }

    companion object {
        @JvmField val CREATOR = object : Parcel2.ItemCreator<AskPasswordWithUser> {
            // Fields are read in the order writeToParcel wrote them, password then profile; a missing
            // profile throws.
            override fun createFromParcel(source: Parcel2) =
                AskPasswordWithUser(
                    source.readString(),
                    source.readParcelable<TokenData.TokenCredentials>(
                        TokenData.TokenCredentials::class.java.classLoader,
                    )!!,
                )

            override fun newArray(size: Int): Array<AskPasswordWithUser?> = arrayOfNulls(size)
        }
    }
}
