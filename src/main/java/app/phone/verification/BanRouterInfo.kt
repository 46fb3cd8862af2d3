/*
 * Carries a ban's details with the phone-auth result to a ban screen through Parcel2.
 * writeToParcel writes the two items in a fixed order and CREATOR reads them back in that order,
 * so the two must change together.
 */
package app.phone.verification

import nu.BanInfo
import app.auth2.AuthPhoneResult
import serialize.Parcel2

class BanRouterInfo(
    val banInfo: BanInfo,
    val authMetaInfo: AuthPhoneResult
) : Parcel2.BaseItem() {
    override fun writeToParcel(s: Parcel2) {
        s.writeParcelable(banInfo)
        s.writeParcelable(authMetaInfo)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BanRouterInfo) return false

        // Equality and hashCode use both fields, so two instances holding equal items compare
        // equal.
        if (banInfo != other.banInfo) return false
        if (authMetaInfo != other.authMetaInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = banInfo.hashCode()
        result = 31 * result + authMetaInfo.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcel2.ItemCreator<BanRouterInfo> = object : Parcel2.ItemCreator<BanRouterInfo> {
            override fun create(s: Parcel2): Parcel2.SerializableItem {
                // Both reads are non-null asserted, so a parcel holding null for either item
                // throws here.
                return BanRouterInfo(
                    s.readParcelable<BanInfo>(BanInfo::class.java.classLoader)!! as BanInfo,
                    s.readParcelable<AuthPhoneResult>(AuthPhoneResult::class.java.classLoader)!! as AuthPhoneResult
                )
            }

            // Array slots start null, hence the nullable element type.
            override fun newArray(i: Int): Array<BanRouterInfo?> = arrayOfNulls(i)
        }
    }

    override fun toString(): String {
        return "VkBanRouterInfo(banInfo=$banInfo, authMetaInfo=$authMetaInfo)"
    }

}
