/*
 * Holds one silent-token provider entry, made up of user id, uuid, token, expiry time, weight and
 * an optional provider package, and lets it pass between Android components as a Parcelable.
 * Instances are built directly, from an AuthInfoItem through either of two companion factories
 * that map the same six fields, or read back from a Parcel. Writing and reading must keep the same
 * field order: user id, uuid, token, expiry, weight, package. Equality and hashing cover all six
 * fields.
 */
package jalsavel

import android.os.Parcel
import android.os.Parcelable
import com.vk.dto.common.id.UserId

class SilentTokenProviderInfo(
    val userId: UserId,
    val uuid: String,
    val token: String,
    val expireTime: Long,
    val weight: Int,
    val applicationProviderPackage: String?
) : Parcelable {

    /**
     * Returns 0, marking that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SilentTokenProviderInfo) return false

        if (userId != other.userId) return false
        if (uuid != other.uuid) return false
        if (token != other.token) return false
        if (expireTime != other.expireTime) return false
        if (weight != other.weight) return false
        if (applicationProviderPackage != other.applicationProviderPackage) return false

        return true
    }

    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + uuid.hashCode()
        result = 31 * result + token.hashCode()
        result = 31 * result + expireTime.hashCode()
        // weight is an Int, whose hash is the value itself, so it is added directly.
        result = 31 * result + weight
        result = 31 * result + (applicationProviderPackage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SilentTokenProviderInfo(userId=$userId, uuid=$uuid, token=$token, expireTime=$expireTime, weight=$weight, applicationProviderPackage=$applicationProviderPackage)"
    }

    /**
     * This write order must match the read order in the Parcel constructor, or fields shift and
     * read back wrongly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(userId, 0)
        dest.writeString(uuid)
        dest.writeString(token)
        dest.writeLong(expireTime)
        dest.writeInt(weight)
        dest.writeString(applicationProviderPackage)
    }

    /**
     * The UserId class loader lets readParcelable rebuild the id. A null user id, uuid or token in
     * the parcel makes the !! throw.
     */
    constructor(parcel: Parcel) :
        this(parcel.readParcelable(UserId::class.java.classLoader)!!, parcel.readString()!!, parcel.readString()!!, parcel.readLong(), parcel.readInt(), parcel.readString())

    /**
     * The companion is named CREATOR because Android finds a Parcelable's creator through that
     * field.
     */
    companion object CREATOR : Parcelable.Creator<SilentTokenProviderInfo> {

        /** The provider part of a silent-sign-in account. */
        fun from(item: AuthInfoItem) = SilentTokenProviderInfo(
            item.userId, item.uuid, item.token, item.expireTime, item.weight, item.applicationProviderPackage
        )

        override fun createFromParcel(
            parcel: Parcel
        ): SilentTokenProviderInfo {
            return SilentTokenProviderInfo(parcel)
        }

        override fun newArray(
            size: Int
        ): Array<SilentTokenProviderInfo?> {
            // Returns an array filled with nulls, which Android fills in as it reads items.
            return arrayOfNulls(size)
        }

        /**
         * Creating [SilentTokenProviderInfo] Object from [AuthInfoItem] data
         */
        fun create(jalsaVelInfo: AuthInfoItem): SilentTokenProviderInfo {
            // Maps the same six fields, in the same order, as the from factory.
            return SilentTokenProviderInfo(
                jalsaVelInfo.userId, jalsaVelInfo.uuid, jalsaVelInfo.token, jalsaVelInfo.expireTime,
                jalsaVelInfo.weight, jalsaVelInfo.applicationProviderPackage
            )
        }
    }
}
