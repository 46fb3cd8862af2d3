/*
 * Carries the auth method and its libverify data between screens as a Parcel2 item. The method
 * travels as its constant name and is read back with valueOf.
 */
package app.auth2

import serialize.Parcel2

/**
 * What is known about the running auth (its method and, for libverify, the data it carries);
 * passed along the auth screens.
 */
data class AuthPhoneResult(
    val authMethod: AuthMethod? = null,
    val data: String? = null
) : Parcel2.BaseItem() {

    /**
     * Writes the method name first and the data second; CREATOR must read them in the same order.
     */
    override fun writeToParcel(s: Parcel2) {
        s.writeString(authMethod?.name)
        s.writeString(data)
    }

    companion object {
        fun fallback() = AuthPhoneResult()

        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<AuthPhoneResult> {
            override fun createFromParcel(s: Parcel2) =
                AuthPhoneResult(s.readString()?.let { AuthMethod.valueOf(it) }, s.readString())

            override fun newArray(size: Int) = arrayOfNulls<AuthPhoneResult>(size)
        }
    }
}
