/*
 * Holds the email check's data and writes it into a Parcel2 and back, field by field in a fixed
 * order.
 */
package oauth

import app.auth2.AuthPhoneResult
import serialize.Parcel2

/**
 * What the security check screen needs when a sign-in must be confirmed by email: the masked
 * email, the mail providers to offer, when the check started and how the auth started.
 */
data class OAuthInfo(
    val email: String?,
    val mailProviders: List<String>,
    val timestamp: Long,
    val phoneAuthResult: AuthPhoneResult?
) : Parcel2.BaseItem() {

    /**
     * This order must match the reads in createFromParcel, or each value lands in the wrong field.
     */
    override fun writeToParcel(s: Parcel2) {
        s.writeString(email)
        s.writeStringList(mailProviders)
        s.writeLong(timestamp)
        s.writeParcelable(phoneAuthResult)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<OAuthInfo> {
            // A null string list read back becomes an empty list, and the nested result is loaded
            // with AuthPhoneResult's class loader.
            override fun createFromParcel(s: Parcel2): Any = OAuthInfo(
                s.readString(),
                s.readStringList().orEmpty(),
                s.readLong(),
                s.readParcelable(AuthPhoneResult::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<OAuthInfo?> = arrayOfNulls(size)
        }
    }
}
