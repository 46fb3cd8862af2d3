/*
 * Holds the login, phone and display flags for the password screen, written to and read from a
 * Parcel2 stream.
 */
package app.auth.password

import java.io.IOException
import serialize.Parcel2

class PasswordData(
    val login: String,
    val usePublicLogin: Boolean,
    val phone: String?,
    val showVerifyByPhone: Boolean
) : Parcel2.SerializableItem {

    @Throws(IOException::class)
    override fun write(s: Parcel2) {
        // Field order here must match the argument order in create below, or the values land in
        // the wrong fields.
        s.writeString(login)
        s.writeBoolean(usePublicLogin)
        s.writeString(phone)
        s.writeBoolean(showVerifyByPhone)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<PasswordData> {

            override fun create(s: Parcel2) =
                PasswordData(s.readString()!!, s.readBoolean(), s.readString(), s.readBoolean())

            override fun newArray(i: Int): Array<PasswordData?> = arrayOfNulls(i)
        }
    }
}
