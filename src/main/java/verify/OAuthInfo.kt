package verify

import app.auth2.AuthPhoneResult
import serialize.Parcel2

/**
 * What the security-check screen needs: the email the check goes to, the mail providers that can
 * open it, when the check was asked for, and the running auth's meta info.
 */
class OAuthInfo(
    val email: String,
    val mailProviders: List<String>,
    val timestamp: Long,
    val phoneAuthResult: AuthPhoneResult
) : Parcel2.BaseItem() {

    override fun writeToParcel(s: Parcel2) {
        s.writeString(email)
        s.writeInt(mailProviders.size)
        mailProviders.forEach { s.writeString(it) }
        s.writeLong(timestamp)
        s.writeParcelable(phoneAuthResult)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<OAuthInfo> {
            override fun create(s: Parcel2) = OAuthInfo(
                s.readString()!!,
                List(s.readInt()) { s.readString()!! },
                s.readLong(),
                s.readParcelable<AuthPhoneResult>(AuthPhoneResult::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<OAuthInfo>(size)
        }
    }
}
