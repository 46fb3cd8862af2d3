/*
 * Carries the email-required screen's inputs across a Parcel2. create takes the description from
 * the exception's message, so the description may be null. writeToParcel and CREATOR both keep the
 * description first and the meta info second.
 */
package auth.data

import app.auth2.AuthPhoneResult
import auth.errors.NetworkException
import serialize.Parcel2

/**
 * What the email-required screen needs: the server's description of what is missing and the
 * running auth's meta info.
 */
class EmailRequiredData(
    val description: String?,
    val authMetaInfo: AuthPhoneResult
) : Parcel2.BaseItem() {

    override fun writeToParcel(s: Parcel2) {
        s.writeString(description)
        s.writeParcelable(authMetaInfo)
    }

    companion object {
        fun create(error: NetworkException, authMetaInfo: AuthPhoneResult) = EmailRequiredData(error.message, authMetaInfo)

        @JvmField
        val CREATOR = object : Parcel2.ItemCreator<EmailRequiredData> {
            override fun create(s: Parcel2) = EmailRequiredData(
                s.readString(),
                s.readParcelable<AuthPhoneResult>(AuthPhoneResult::class.java.classLoader)!!
            )

            override fun newArray(size: Int) = arrayOfNulls<EmailRequiredData>(size)
        }
    }
}
