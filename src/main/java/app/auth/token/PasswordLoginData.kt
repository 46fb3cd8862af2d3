package app.auth.token

import serialize.Parcel2

internal class PasswordLoginData(login: String, password: String? = null) : LoginData(login, password, true, null) {

    /**
     * Only login and password are written. passwordRequired true and null credentials come back
     * from the constructor.
     */
    override fun writeToParcel(s: Parcel2) = with(s) {
        writeString(login)
        writeString(password)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<PasswordLoginData> {
            // Reads in write order, and login must be non-null or the read throws.
            override fun createFromParcel(s: Parcel2) = PasswordLoginData(s.readString()!!, s.readString())

            override fun newArray(size: Int) = arrayOfNulls<PasswordLoginData>(size)
        }
    }
}
