/*
 * Carries an access token, optional app credentials and the phone-auth result to the passport
 * screen through Parcel2. writeToParcel and CREATOR.create handle the three values in the same
 * order: string, credentials, auth result. Credentials are the only optional part: they may be
 * written as null and come back as null, while a missing token or auth result throws on read.
 */
package app.phone.verification

import app.auth2.AuthPhoneResult
import auth.AppCredentialsParcel
import serialize.Parcel2

class PassportRouterInfo(
    val accessToken: String,
    val credentials: AppCredentialsParcel?,
    val authMetaInfo: AuthPhoneResult
) : Parcel2.BaseItem() {
    override fun writeToParcel(s: Parcel2) {
        // Order here must match the reads in create, or values land in the wrong fields.
        s.writeString(accessToken)
        s.writeParcelable(credentials)
        s.writeParcelable(authMetaInfo)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PassportRouterInfo) return false

        if (accessToken != other.accessToken) return false
        // Two null credentials compare equal here.
        if (credentials != other.credentials) return false
        if (authMetaInfo != other.authMetaInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = accessToken.hashCode()
        // Null credentials hash to 0, so equal instances without credentials still hash alike.
        result = 31 * result + (credentials?.hashCode() ?: 0)
        result = 31 * result + authMetaInfo.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcel2.ItemCreator<PassportRouterInfo> =
            object : Parcel2.ItemCreator<PassportRouterInfo> {
                override fun create(s: Parcel2): Parcel2.SerializableItem {
                    // The token read is non-null asserted; credentials are only cast to a nullable
                    // type, so an absent value stays null.
                    return PassportRouterInfo(
                        s.readString()!!,
                        s.readParcelable<AppCredentialsParcel>(AppCredentialsParcel::class.java.classLoader) as AppCredentialsParcel?,
                        s.readParcelable<AuthPhoneResult>(AuthPhoneResult::class.java.classLoader)!! as AuthPhoneResult
                    )
                }

                override fun newArray(i: Int): Array<PassportRouterInfo?> = arrayOfNulls(i)
            }
    }

    override fun toString(): String {
        return "VkPassportRouterInfo(accessToken=$accessToken, credentials=$credentials, authMetaInfo=$authMetaInfo)"
    }

}
